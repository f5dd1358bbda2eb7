/*
 * Reports a Compose view as its own invalidated descendant to its parent, skipping views without a
 * parent.
 */
package obfuscated

import android.view.ViewParent

import androidx.compose.ui.platform.AndroidComposeView

internal object DescendantInvalidator {
    fun invalidateDescendants(view: AndroidComposeView) {
        val parent: ViewParent? = view.parent
        parent?.onDescendantInvalidated(view, view)
    }
}

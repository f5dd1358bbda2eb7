/*
 * Forwards visibility, checked and enabled changes to a CheckableView; hidden means GONE, so the
 * view gives up its layout space.
 */
package obfuscated

import android.view.View
import com.urbanairship.android.layout.model.c

internal class LayoutViewListener(private val view: CheckableView) : c.a {

    override fun d(visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setChecked(isChecked: Boolean) {
        view.setCheckedInternal(isChecked)
    }

    override fun setEnabled(isEnabled: Boolean) {
        view.isEnabled = isEnabled
    }
}

/*
 * Keeps an autofill node's bounding box in step with layout: each time the field is positioned,
 * its window-relative bounds are written into the node.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.autofill.AutofillNode
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow

@OptIn(ExperimentalComposeUiApi::class)
internal class AutofillBoundsUpdater(
    private val autofillNode: AutofillNode
) : Function1<LayoutCoordinates, Unit> {
    override fun invoke(it: LayoutCoordinates) {
        autofillNode.boundingBox = it.boundsInWindow()
    }
}

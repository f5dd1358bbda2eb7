package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

import obfuscated.AutofillBounds
import obfuscated.AutofillNode
import obfuscated.LayoutCoordinates

/**
 * Keeps the autofill node's bounding box in line with the field's latest layout position.
 */
internal class AutofillBoundsUpdater(
    private val autofillNode: AutofillNode
) : Function1<LayoutCoordinates, Unit> {
    override fun invoke(it: LayoutCoordinates) {
        // This runs on every global positioning pass, so the bounds follow scrolling and relayout.
        autofillNode.boundingBox = AutofillBounds.of(it)
    }
}

/*
 * Stacks one child directly under the additionalPrice reference, beginning at the layout's leading
 * edge.
 */
package de.talvovio.meincongstar.core.ui.components.fairprice

import obfuscated.ConstrainScope
import obfuscated.ConstrainedLayoutReference
import obfuscated.linkTo

/** Below additionalPrice, at the parent's start. */
private class FairPriceAdditionalPriceConstraints(
    private val additionalPrice: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        val previousBottom = additionalPrice.bottom
        scope.top.linkTo(previousBottom)
        // The parent start anchor resets the horizontal position for each new row.
        scope.start.linkTo(scope.parent.start)
    }
}

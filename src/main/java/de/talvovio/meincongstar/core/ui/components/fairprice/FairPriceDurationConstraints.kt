/*
 * Places one child under the additionalPriceChanges reference, starting at the layout's leading
 * edge.
 */
package de.talvovio.meincongstar.core.ui.components.fairprice

import obfuscated.ConstrainScope
import obfuscated.ConstrainedLayoutReference
import obfuscated.linkTo

/** Below additionalPriceChanges, at the parent's start. */
private class FairPriceDurationConstraints(
    private val additionalPriceChanges: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        val previousBottom = additionalPriceChanges.bottom
        scope.top.linkTo(previousBottom)
        // Starting at the parent start aligns this row with the other stacked rows rather than
        // with its neighbour.
        scope.start.linkTo(scope.parent.start)
    }
}

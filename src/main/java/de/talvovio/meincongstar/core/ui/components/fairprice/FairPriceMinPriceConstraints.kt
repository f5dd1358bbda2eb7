package de.talvovio.meincongstar.core.ui.components.fairprice

import obfuscated.ConstrainScope
import obfuscated.ConstrainedLayoutReference
import obfuscated.linkTo

/** Starts at the parent's start; ends at the start of minPriceFraction when that is shown. */
private class FairPriceMinPriceConstraints(
    private val viewModel: FairPriceViewModel,
    private val minPriceFraction: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        // When the fraction is hidden, the end stays unlinked and the element is anchored only at
        // the start.
        if (viewModel.showMinPriceFraction) {
            scope.end.linkTo(minPriceFraction.start)
        }
        scope.start.linkTo(scope.parent.start)
    }
}

/*
 * Aligns an element's start with minPrice. Its top goes to minPriceFraction when
 * showMinPriceFraction is true and to minPrice otherwise.
 */
package de.talvovio.meincongstar.core.ui.components.fairprice

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class MinPriceFractionConstraint(
    private val minPrice: ConstrainedLayoutReference,
    private val minPriceFraction: ConstrainedLayoutReference,
    private val viewModel: FairPriceViewModel,
) : (ConstrainScope) -> Unit {
    override operator fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            start.linkTo(minPrice.start)
            // The flag is read each time the block runs, so the anchor follows the view model's
            // current state.
            top.linkTo((if (viewModel.showMinPriceFraction) minPriceFraction else minPrice).top)
        }
    }
}

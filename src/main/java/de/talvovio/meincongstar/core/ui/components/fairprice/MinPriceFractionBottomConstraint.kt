/*
 * Places an element right after minPriceFraction. Its top is tied to a caller-chosen horizontal
 * anchor and its baseline to minPrice's baseline.
 */
package de.talvovio.meincongstar.core.ui.components.fairprice

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.ConstraintLayoutBaseScope

/**
 * The caller passes the target anchor, so one class can serve different horizontal lines.
 */
internal class MinPriceFractionBottomConstraint(
    private val target: ConstraintLayoutBaseScope.HorizontalAnchor,
    private val minPriceFraction: ConstrainedLayoutReference,
    private val minPrice: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override operator fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            top.linkTo(target)
            start.linkTo(minPriceFraction.end)
            baseline.linkTo(minPrice.baseline)
        }
    }
}

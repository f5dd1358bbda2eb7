/*
 * Constraint block that puts an element at the top-start corner of maxPrice, for use with
 * constrainAs.
 */
package de.talvovio.meincongstar.core.ui.components.fairprice

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class MaxPriceConstraint(private val maxPrice: ConstrainedLayoutReference) :
    (ConstrainScope) -> Unit {
    override operator fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            start.linkTo(maxPrice.start)
            top.linkTo(maxPrice.top)
        }
    }
}

/*
 * Constraint block that puts an element at the top-start corner of minPrice, for use with
 * constrainAs.
 */
package de.talvovio.meincongstar.core.ui.components.fairprice

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class MinPriceConstraint(private val minPrice: ConstrainedLayoutReference) :
    (ConstrainScope) -> Unit {
    override operator fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            start.linkTo(minPrice.start)
            top.linkTo(minPrice.top)
        }
    }
}

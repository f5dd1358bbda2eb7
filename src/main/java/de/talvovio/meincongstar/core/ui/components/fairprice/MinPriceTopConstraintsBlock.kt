/*
 * A constraint block that starts an element on a new row, directly below the min price and flush
 * with the parent's start edge, whatever the min price's horizontal position.
 */
package de.talvovio.meincongstar.core.ui.components.fairprice

import obfuscated.ConstrainScope
import obfuscated.ConstrainedLayoutReference

internal class MinPriceTopConstraintsBlock(
    private val minPrice: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            top.linkTo(minPrice.bottom)
            start.linkTo(parent.start)
        }
    }
}

/*
 * A constraint block that places an element right after the unit reference and aligns its text
 * baseline with the min price. The element therefore follows the unit but sits on the same text
 * line as the min price.
 */
package de.talvovio.meincongstar.core.ui.components.fairprice

import obfuscated.ConstrainScope
import obfuscated.ConstrainedLayoutReference

internal class MinPriceConstraintsBlock(
    private val unit: ConstrainedLayoutReference,
    private val minPrice: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            start.linkTo(unit.end)
            baseline.linkTo(minPrice.baseline)
        }
    }
}

/*
 * Positions one child beside the additionalPriceChanges reference when ConstraintLayout invokes
 * this block with that child's ConstrainScope.
 */
package de.talvovio.meincongstar.core.ui.components.fairprice

import obfuscated.ConstrainScope
import obfuscated.ConstrainedLayoutReference
import obfuscated.linkTo

/** Top-aligned with additionalPriceChanges, starting at its end. */
private class FairPriceAdditionalPriceChangesConstraints(
    private val additionalPriceChanges: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        val previousTop = additionalPriceChanges.top
        scope.top.linkTo(previousTop)

        // The end anchor follows layout direction, so in right-to-left layouts it is the left edge
        // despite the variable name.
        val previousRight = additionalPriceChanges.end
        scope.start.linkTo(previousRight)
    }
}

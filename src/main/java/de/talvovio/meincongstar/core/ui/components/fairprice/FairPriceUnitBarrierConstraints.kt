/*
 * Places one child just after additionalPriceChanges on the same text line.
 */
package de.talvovio.meincongstar.core.ui.components.fairprice

import obfuscated.ConstrainScope
import obfuscated.ConstrainedLayoutReference
import obfuscated.linkTo

/** Starts at the end of additionalPriceChanges and shares its baseline. */
private class FairPriceUnitBarrierConstraints(
    private val additionalPriceChanges: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(additionalPriceChanges.end)
        // Sharing the baseline keeps the child's text aligned with the price text even when their
        // font sizes differ.
        scope.baseline.linkTo(additionalPriceChanges.baseline)
    }
}

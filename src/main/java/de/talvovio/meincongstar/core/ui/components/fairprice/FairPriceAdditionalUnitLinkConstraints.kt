/*
 * Places one child immediately after additionalUnit while aligning its text with
 * additionalPriceChanges, taking its two references from two different siblings.
 */
package de.talvovio.meincongstar.core.ui.components.fairprice

import obfuscated.ConstrainScope
import obfuscated.ConstrainedLayoutReference
import obfuscated.linkTo

/** Starts at the end of additionalUnit, on the baseline of additionalPriceChanges. */
private class FairPriceAdditionalUnitLinkConstraints(
    private val additionalUnit: ConstrainedLayoutReference,
    private val additionalPriceChanges: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(additionalUnit.end)
        // Aligning baselines rather than tops keeps text of different font sizes on one visual
        // line.
        scope.baseline.linkTo(additionalPriceChanges.baseline)
    }
}

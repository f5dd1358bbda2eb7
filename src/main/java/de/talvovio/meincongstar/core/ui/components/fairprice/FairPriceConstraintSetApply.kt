/*
 * Hands the shared measurer to ConstraintApplier whenever the layout's semantics block runs.
 */
package de.talvovio.meincongstar.core.ui.components.fairprice

import obfuscated.ConstraintApplier
import obfuscated.ConstraintMeasurer
import obfuscated.SemanticsScope

/** Passes the measurer to the layout's semantics. */
private class FairPriceConstraintSetApply(private val measurer: ConstraintMeasurer) : (SemanticsScope) -> Unit {
    override fun invoke(semantics: SemanticsScope) {
        // The same measurer instance is used for measuring and placing, so semantics see that
        // layout's state.
        ConstraintApplier.apply(semantics, measurer)
    }
}

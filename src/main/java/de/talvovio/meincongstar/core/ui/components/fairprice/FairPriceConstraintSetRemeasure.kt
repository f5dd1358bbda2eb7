/*
 * Requests a new measurement of the constraint layout by flipping the state that the measure
 * policy reads.
 */
package de.talvovio.meincongstar.core.ui.components.fairprice

import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import obfuscated.MutableState

private class FairPriceConstraintSetRemeasure(
    private val remeasureRequesterState: MutableState<Boolean>,
    private val constraintSet: ConstraintSetForInlineDsl,
) : () -> Unit {
    override fun invoke() {
        // Each call writes a value different from the current one, so readers of the state see a
        // change.
        remeasureRequesterState.value = !remeasureRequesterState.value
        constraintSet.d = true
    }
}

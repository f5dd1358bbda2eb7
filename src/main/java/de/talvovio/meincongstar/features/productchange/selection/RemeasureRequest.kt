package de.talvovio.meincongstar.features.productchange.selection

import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import obfuscated.MutableState

/**
 * Forces a remeasure by toggling the [remeasureRequesterState] and flags the [constraintSet]
 */
internal class RemeasureRequest(
    private val remeasureRequesterState: MutableState<Boolean>,
    private val constraintSet: ConstraintSetForInlineDsl,
) : Function0<Unit> {
    override fun invoke() {
        // Flipping the Boolean always changes the value, so readers are invalidated even under an
        // equality policy.
        remeasureRequesterState.value = !remeasureRequesterState.value
        constraintSet.d_3 = true
    }
}

package de.talvovio.meincongstar.core.ui.components.fairprice

import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.LayoutDirection
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import obfuscated.ConstraintMeasurer
import obfuscated.Measurable
import obfuscated.MeasurePolicy
import obfuscated.MeasureResult
import obfuscated.MutableState

/**
 * Measures the children through [measurer]. The two state reads make the measurement
 * depend on those states.
 */
private class FairPriceConstraintMeasurePolicy(
    private val remeasureRequesterState: MutableState<Boolean>,
    private val measurer: ConstraintMeasurer,
    private val constraintSet: ConstraintSetForInlineDsl,
    private val measureTrigger: MutableState<Boolean>,
) : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        // Read only to subscribe: toggling this state invalidates the measurement and reruns it.
        remeasureRequesterState.value
        val layoutDirection: LayoutDirection = layoutDirection
        // The result packs both dimensions into one Long, e.g. 0x00000140000000C8L means 320 wide
        // by 200 high.
        val layoutSize = measurer.performMeasure(constraints, layoutDirection, constraintSet, measurables)
        // Also read only for the subscription; its value is ignored.
        measureTrigger.value
        // The size is packed as width in the high and height in the low 32 bits.
        return layout(
            (layoutSize shr 32).toInt(),
            (layoutSize and 0xFFFFFFFFL).toInt(),
            placementBlock = FairPriceMeasureLayout(measurer, measurables),
        )
    }
}

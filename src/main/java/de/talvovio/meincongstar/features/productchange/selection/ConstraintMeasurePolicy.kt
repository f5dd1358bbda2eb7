package de.talvovio.meincongstar.features.productchange.selection

import androidx.compose.ui.layout.MeasureScope
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import obfuscated.ConstraintMeasurer
import obfuscated.MeasurePolicy
import obfuscated.MeasureResult
import obfuscated.Measurable
import obfuscated.MutableState

/**
 * Measures the children through the constraint layout [measurer] and places them.
 * Reading both states ties the measurement to their changes.
 */
internal class ConstraintMeasurePolicy(
    val contentTracker: MutableState<Unit>,
    val measurer: ConstraintMeasurer,
    val constraintSet: ConstraintSetForInlineDsl,
    val remeasureRequesterState: MutableState<Boolean>,
) : MeasurePolicy {
    override fun measure(p1: MeasureScope, p2: List<Measurable>, p3: Long): MeasureResult {
        // This value is read only to subscribe. Its never-equal policy makes every content
        // recomposition invalidate this measurement.
        contentTracker.value

        val layoutDirection = p1.layoutDirection
        // Packed size: width in the upper, height in the lower 32 bits
        val size = measurer.performMeasure(
            p3,
            layoutDirection,
            constraintSet,
            p2,
        )
        // This is also read only to subscribe, so toggling it in RemeasureRequest forces another
        // measure.
        remeasureRequesterState.value

        // For example, size 0x00000140000000C8 unpacks to width 320 and height 200.
        return p1.layout(
            (size shr 32).toInt(),
            (size and 0xffffffffL).toInt(),
            placementBlock = PlaceChildren(measurer, p2),
        )
    }
}

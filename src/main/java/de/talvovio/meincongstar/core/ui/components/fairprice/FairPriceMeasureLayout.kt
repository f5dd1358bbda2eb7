/*
 * Places the children of the constraint layout during Compose's placement pass.
 */
package de.talvovio.meincongstar.core.ui.components.fairprice

import androidx.compose.ui.layout.Placeable
import obfuscated.ConstraintMeasurer
import obfuscated.Measurable

/** Places the measured children. */
internal class FairPriceMeasureLayout(
    private val measurer: ConstraintMeasurer,
    private val measurables: List<Measurable>,
) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(placementScope: Placeable.PlacementScope) {
        // Runs after measure has called performMeasure on the same measurer, and performLayout
        // then places the measured children.
        with(measurer) { placementScope.performLayout(measurables) }
    }
}

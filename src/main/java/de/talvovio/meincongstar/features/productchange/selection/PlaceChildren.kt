/*
 * Placement block that ConstraintMeasurePolicy passes to layout. It runs after performMeasure and
 * positions the same measurables through the shared measurer.
 */
package de.talvovio.meincongstar.features.productchange.selection

import androidx.compose.ui.layout.Placeable
import obfuscated.ConstraintMeasurer
import obfuscated.Measurable

internal class PlaceChildren(
    private val measurer: ConstraintMeasurer,
    private val measurables: List<Measurable>,
) : Function1<Placeable.PlacementScope, Unit> {
    override fun invoke(p1: Placeable.PlacementScope) {
        measurer.performLayout(p1, measurables)
    }
}

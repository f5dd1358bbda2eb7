/*
 * A function object that, when invoked with its scope, runs the measurer's performLayout over the
 * stored measurables, so layout can be handed over as a plain lambda.
 */
package de.talvovio.meincongstar.core.ui.components.fairprice

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.r
import obfuscated.Measurer

class MeasureConstraintsAction(
    private val measurer: Measurer,
    private val measurables: List<Measurable>
) : (r.a) -> Unit {
    override fun invoke(scope: r.a) {
        with(measurer) {
            scope.performLayout(measurables)
        }
    }
}

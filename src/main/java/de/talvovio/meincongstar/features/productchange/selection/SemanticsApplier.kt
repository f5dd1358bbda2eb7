package de.talvovio.meincongstar.features.productchange.selection

import obfuscated.ConstraintMeasurer
import obfuscated.MeasurerSemantics
import obfuscated.SemanticsScope

/**
 * Exposes the [measurer] through the semantics of the layout.
 */
internal class SemanticsApplier(
    private val measurer: ConstraintMeasurer,
) : Function1<SemanticsScope, Unit> {
    /**
     * Attaches the same measurer instance that is used for measuring and placing.
     */
    override fun invoke(p1: SemanticsScope) {
        MeasurerSemantics.setMeasurer(p1, measurer)
    }
}

/*
 * A constraint block that puts an element directly after the duration reference and aligns their
 * bottom edges rather than their text baselines.
 */
package de.talvovio.meincongstar.core.ui.components.fairprice

import obfuscated.ConstrainScope
import obfuscated.ConstrainedLayoutReference

internal class DurationConstraintsBlock(
    private val duration: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            start.linkTo(duration.end)
            bottom.linkTo(duration.bottom)
        }
    }
}

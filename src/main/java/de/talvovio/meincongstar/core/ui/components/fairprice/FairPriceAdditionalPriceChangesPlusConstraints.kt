/*
 * Places one child directly under the additionalPriceChangesPlus reference and starts it at the
 * layout's leading edge.
 */
package de.talvovio.meincongstar.core.ui.components.fairprice

import obfuscated.ConstrainScope
import obfuscated.ConstrainedLayoutReference
import obfuscated.linkTo

/** Below additionalPriceChangesPlus, at the parent's start. */
private class FairPriceAdditionalPriceChangesPlusConstraints(
    private val additionalPriceChangesPlus: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        val previousBottom = additionalPriceChangesPlus.bottom
        scope.top.linkTo(previousBottom)
        // Linking to the parent start rather than a sibling starts a new row instead of continuing
        // the previous one.
        scope.start.linkTo(scope.parent.start)
    }
}

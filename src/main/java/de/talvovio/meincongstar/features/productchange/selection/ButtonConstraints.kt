package de.talvovio.meincongstar.features.productchange.selection

import obfuscated.ConstrainScope
import obfuscated.HorizontalAnchorLinks
import obfuscated.VerticalAnchorLinks

/**
 * Constraints of the button: at the bottom of the parent, spanning its full width
 */
internal object ButtonConstraints : Function1<ConstrainScope, Unit> {
    /**
     * There is no top link, because the image's bottom attaches to the button's top, so the button
     * stays at the bottom.
     */
    override fun invoke(p1: ConstrainScope) {
        with(p1) {
            HorizontalAnchorLinks.linkTo(bottom, parent.bottom)
            VerticalAnchorLinks.linkTo(start, parent.start)
            VerticalAnchorLinks.linkTo(end, parent.end)
        }
    }
}

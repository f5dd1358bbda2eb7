package de.talvovio.meincongstar.features.productchange.selection

import obfuscated.ConstrainScope
import obfuscated.ConstrainedLayoutReference
import obfuscated.HorizontalAnchorLinks
import obfuscated.VerticalAnchorLinks

/**
 * Constraints of the headline: at the top start of the parent, directly above the [image]
 */
internal class HeadlineConstraints(
    private val image: ConstrainedLayoutReference,
) : Function1<ConstrainScope, Unit> {
    /**
     * Only the start edge is anchored horizontally; with no end link, the headline keeps its own
     * width at the parent's start.
     */
    override fun invoke(p1: ConstrainScope) {
        with(p1) {
            HorizontalAnchorLinks.linkTo(top, parent.top)
            HorizontalAnchorLinks.linkTo(bottom, image.top)
            VerticalAnchorLinks.linkTo(start, parent.start)
        }
    }
}

package de.talvovio.meincongstar.features.productchange.selection

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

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
            top.linkTo(parent.top)
            bottom.linkTo(image.top)
            start.linkTo(parent.start)
        }
    }
}

package de.talvovio.meincongstar.features.productchange.selection

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * Constraints of the image: between the [headLine] and the [button],
 * horizontally aligned with the [button]
 */
internal class ImageConstraints(
    private val headLine: ConstrainedLayoutReference,
    private val button: ConstrainedLayoutReference,
) : Function1<ConstrainScope, Unit> {
    /**
     * Linking both start and end to the button centres the image on the button's span; vertically
     * it fills the gap between the headline and the button.
     */
    override fun invoke(p1: ConstrainScope) {
        with(p1) {
            top.linkTo(headLine.bottom)
            bottom.linkTo(button.top)
            start.linkTo(button.start)
            end.linkTo(button.end)
        }
    }
}

package de.talvovio.meincongstar.features.productchange.selection

import androidx.constraintlayout.compose.ConstrainScope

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
            bottom.linkTo(parent.bottom)
            start.linkTo(parent.start)
            end.linkTo(parent.end)
        }
    }
}

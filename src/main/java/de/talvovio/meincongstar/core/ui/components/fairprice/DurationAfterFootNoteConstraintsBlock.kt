/*
 * Places an element after the duration text. It follows the footnote when footnotes are shown and
 * the duration itself otherwise, and it always shares the duration's text baseline.
 */
package de.talvovio.meincongstar.core.ui.components.fairprice

import obfuscated.ConstrainScope
import obfuscated.ConstrainedLayoutReference

internal class DurationAfterFootNoteConstraintsBlock(
    private val footNote: ConstrainedLayoutReference,
    private val duration: ConstrainedLayoutReference,
    private val viewModel: FairPriceViewModel
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            // showFootNotes is read on each invoke, so the anchor follows the view model passed
            // in. When footnotes are hidden, the footnote reference is not used.
            start.linkTo(if (viewModel.showFootNotes) footNote.end else duration.end)
            baseline.linkTo(duration.baseline)
        }
    }
}

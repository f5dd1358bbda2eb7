/*
 * A function object that forwards a footnote tap to the view model's callback and does nothing
 * when none is set.
 */
package de.talvovio.meincongstar.core.ui.components.fairprice

internal class FootnoteClickAction(
    private val viewModel: FairPriceViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onFootnoteClick?.invoke()
    }
}

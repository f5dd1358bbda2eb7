/*
 * Renders a list of pricing steps as a vertical column of HTML-formatted text lines. Each step
 * supplies a label resource and its values, while the view model supplies the currency.
 */
package de.talvovio.meincongstar.core.ui.components.fairprice

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import de.talvovio.meincongstar.core.util.html.Html
import obfuscated.FairTheme

private class FairPriceIterationsContent(
    private val viewModel: FairPriceViewModel,
    private val textColor: Color,
    private val priceBoxIndex: Int,
) {
    @Composable
    operator fun invoke(steps: List<FairPriceViewModel.Step>) {
        Column {
            // The index feeds the test tag: with priceBoxIndex 2, the third step gets the tag
            // "pricing iteration 2 2".
            steps.forEachIndexed { index, step ->
                step.apply {
                    // The label resource is formatted with formattedPrice, iterations and currency
                    // as its arguments in that order, and every line gets small top padding,
                    // including the first.
                    Html(
                        stringResource(
                            labelResId,
                            formattedPrice,
                            iterations,
                            viewModel.state.currency,
                        ),
                        Modifier.testTag("pricing iteration $priceBoxIndex $index")
                            .padding(top = FairTheme.spacing.small),
                        FairTheme.typography.body.copy(color = textColor),
                    )
                }
            }
        }
    }
}

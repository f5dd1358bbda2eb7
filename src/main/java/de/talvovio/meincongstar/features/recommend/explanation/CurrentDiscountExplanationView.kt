/*
 * Renders the current tariff price explanation as a scrollable column: a centered heading, then a
 * card with the tariff name, one icon-and-HTML row per bullet, and the formatted price. All
 * content comes from the CurrentDiscountUiState passed in, and the only state the view remembers
 * is the scroll position. Bullet text goes through Html, so links inside it open through the
 * default click handler. The price is wrapped in a FairPriceViewModel that is created again on
 * every composition.
 */
package de.talvovio.meincongstar.features.recommend.explanation

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import de.talvovio.meincongstar.core.ui.MainTheme
import de.talvovio.meincongstar.core.ui.titleTextStyle
import androidx.compose.material.Card
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceView
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceViewModel
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceViewUiState
import de.talvovio.meincongstar.core.util.html.Html
import de.talvovio.meincongstar.core.util.html.defaultLinkClickHandler
import de.talvovio.penny.R

import obfuscated.CurrentDiscountUiState
import obfuscated.FairTheme
import obfuscated.defaultHorizontalMargin
import obfuscated.defaultMargin
import obfuscated.defaultVerticalMargin
import obfuscated.listItemVerticalMargin

@Composable
fun CurrentDiscountExplanationView(
    uiState: CurrentDiscountUiState
) {
    MainTheme {
        // Padding comes before verticalScroll in the chain, so the margin sits outside the
        // scrolling area and the content scrolls inside the padded region.
        Column(
            modifier = Modifier.testTag("current discount explanation view")
                .padding(defaultMargin())
                .verticalScroll(rememberScrollState())
        ) {
            Text(
                modifier = Modifier.fillMaxWidth().padding(bottom = defaultVerticalMargin())
                    .testTag("current discount explanation title"),
                text = stringResource(R.string.recommend_tariff_calculation),
                style = MaterialTheme.typography.h6,
                color = FairTheme.colors.titleText,
                textAlign = TextAlign.Center
            )
            // The card's top padding adds to the heading's bottom margin, so the gap between
            // heading and card is the sum of both.
            Card(
                modifier = Modifier.fillMaxWidth().padding(top = defaultMargin()),
            ) {
                Column(
                    modifier = Modifier.padding(defaultMargin())
                ) {
                    Text(
                        modifier = Modifier.padding(bottom = defaultMargin())
                            .testTag("current discount explanation box title"),
                        text = stringResource(R.string.recommend_your_current_tariff_title),
                        style = MaterialTheme.typography.titleTextStyle()
                    )

                    // The space below the tariff name comes from a dimension resource, not from
                    // the margin helpers used for the other texts.
                    Text(
                        modifier = Modifier.padding(bottom = dimensionResource(R.dimen.default_vertical_one_and_a_half_margin))
                            .testTag("current discount explanation tariff"),
                        text = uiState.tariff,
                        style = MaterialTheme.typography.h6
                    )

                    // Draws one row per bullet, and the index gives each icon and text its own
                    // test tag. For example, the second bullet is tagged "current discount
                    // explanation bullet icon 1" and "current discount explanation bullet 1". With
                    // an empty list no rows are drawn, and the price title follows the tariff name
                    // directly.
                    uiState.bullets.forEachIndexed { index, bulletText ->
                        Row(
                            modifier = Modifier.padding(vertical = listItemVerticalMargin()),
                            verticalAlignment = Alignment.Top
                        ) {
                            // defaultLinkClickHandler needs a Context, so the composition's
                            // Context is read here, once for each row.
                            val context = LocalContext.current

                            // The icon has a fixed 24 by 18 dp size, and the row's Alignment.Top
                            // keeps it level with the first line when the HTML text wraps over
                            // several lines.
                            Icon(
                                painter = painterResource(R.drawable.ic_promotion_list),
                                contentDescription = "Punkt",
                                modifier = Modifier
                                    .size(24.dp, 18.dp)
                                    .testTag("current discount explanation bullet icon $index")
                            )
                            // The bullet string is read as HTML markup, so it can carry links. The
                            // start padding keeps the text apart from the icon.
                            Html(
                                text = bulletText,
                                style = MaterialTheme.typography.body2.copy(
                                    color = MaterialTheme.colors.onBackground
                                ),
                                onLinkClick = defaultLinkClickHandler(context),
                                modifier = Modifier
                                    .padding(start = defaultHorizontalMargin())
                                    .testTag("current discount explanation bullet $index")
                            )
                        }
                    }

                    Text(
                        modifier = Modifier.padding(vertical = defaultVerticalMargin())
                            .testTag("current discount explanation price title"),
                        text = stringResource(R.string.recommend_current_tariff_price),
                        style = MaterialTheme.typography.titleTextStyle()
                    )

                    // The price in euros and cents with its duration label, e.g. "4,99 € monatlich".
                    val price = uiState.price
                    // euros maps to minPrice and cents to minPriceFraction, and a null
                    // durationLabel becomes an empty string. The view model is not remembered, so
                    // a new one is built on each recomposition.
                    FairPriceView(
                        viewModel = FairPriceViewModel(
                            FairPriceViewUiState(
                                minPrice = price.euros,
                                minPriceFraction = price.cents,
                                duration = price.durationLabel.orEmpty()
                            )
                        )
                    )
                }
            }
        }
    }
}

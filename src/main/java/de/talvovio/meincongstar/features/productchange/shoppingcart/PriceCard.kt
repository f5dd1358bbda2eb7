/*
 * Renders a full-width card with a bold title above a price. The price's euros, cents, old price
 * and duration label are mapped into a FairPriceView state with medium text styles. The index goes
 * both to the view model and to the title's test tag, so several cards on one screen can be told
 * apart in tests.
 */
package de.talvovio.meincongstar.features.productchange.shoppingcart

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import de.talvovio.meincongstar.core.ui.components.SpacerColumn
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceTextStyles
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceView
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceViewModel
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceViewUiState
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.BaseCard
import obfuscated.FairTheme
import obfuscated.Price as Money

@Composable
fun PriceCard(title: String, price: Money, index: Int = 0) {
    // This view model is built anew on every recomposition, not remembered. A missing duration
    // becomes an empty string. originalPrice is passed through unchanged.
    val viewModel = FairPriceViewModel(
        state = FairPriceViewUiState(
            minPrice = price.euros,
            originalPrice = price.oldPrice,
            minPriceFraction = price.cents,
            duration = price.durationLabel.orEmpty(),
        ),
        index = index,
        textStyles = FairPriceTextStyles.FairPriceTextStylesMedium(),
    )

    BaseCard(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(horizontal = FairTheme.spacing.horizontalScreenPadding)) {
            // For index 2 the tag reads "price cart title 2"; with the default index 0, every card
            // gets the same tag.
            Text(
                text = title,
                modifier = Modifier.testTag("price cart title $index"),
                style = FairTheme.typography.titleStyle.copy(fontWeight = FontWeight.Bold),
            )

            // Separates the title from the price by the theme's small spacing.
            SpacerColumn(FairTheme.spacing.small)

            FairPriceView(viewModel = viewModel)
        }
    }
}

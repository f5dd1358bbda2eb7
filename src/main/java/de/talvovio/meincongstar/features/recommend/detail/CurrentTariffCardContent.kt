/*
 * Shows the user's current tariff price as a headline row with a right arrow, above the amount
 * that FairPriceView draws from the state's comingSoonPrice. The composable only reads the state.
 * It takes no event callback and attaches no click handler, so neither the headline nor the arrow
 * reacts to taps within this code. All spacing comes from sectionSpacing, horizontalPadding and a
 * fixed 16 dp around the price.
 */
package de.talvovio.meincongstar.features.recommend.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.talvovio.meincongstar.core.ui.bodyLargeBold
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceTextStyles
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceView
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceViewModel
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceViewUiState
import de.talvovio.penny.R
import obfuscated.RecommendationState
import obfuscated.horizontalPadding
import obfuscated.sectionSpacing

/**
 * Uses only comingSoonPrice from the state, taking its euros, its cents and an optional duration
 * label.
 */
@Composable
fun CurrentTariffCardContent(uiState: RecommendationState) {
    Column(
        modifier = Modifier
            .padding(
                top = sectionSpacing(),
                start = horizontalPadding(),
                end = horizontalPadding()
            )
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // weight(1f) gives the label all the width the arrow leaves, so a long headline wraps
            // instead of pushing the arrow out; together with SpaceBetween this keeps the arrow at
            // the row's end.
            Text(
                modifier = Modifier
                    .padding(bottom = dimensionResource(R.dimen.default_half_margin))
                    .weight(1f)
                    .testTag("current tariff card explanation label"),
                text = stringResource(id = R.string.recommend_current_tariff_price),
                style = MaterialTheme.typography.bodyLargeBold
            )
            Icon(
                painter = painterResource(id = R.drawable.accordion_arrow_right),
                contentDescription = "Aktuelle Tarifkosten klicken",
                modifier = Modifier
                    .testTag("current tariff card explanation arrow right"),
                tint = colorResource(R.color.on_background),
            )
        }
        // The price's euros, cents and duration label; the view model is built anew on each
        // recomposition.
        val tariffPrice = uiState.comingSoonPrice
        // The euros and cents go in unchanged as minPrice and minPriceFraction. A null
        // durationLabel becomes an empty string through orEmpty, so FairPriceViewUiState always
        // gets a non-null duration.
        FairPriceView(
            modifier = Modifier
                .padding(vertical = 16.dp),
            viewModel = FairPriceViewModel(
                FairPriceViewUiState(
                    minPrice = tariffPrice.euros,
                    minPriceFraction = tariffPrice.cents,
                    duration = tariffPrice.durationLabel.orEmpty()
                ),
                textColor = MaterialTheme.colors.onBackground,
                textStyles = FairPriceTextStyles.FairPriceTextStylesMedium()
            ),
        )
    }
}

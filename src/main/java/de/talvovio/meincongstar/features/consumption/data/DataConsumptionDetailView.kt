/*
 * Shows the detail screen for data consumption. DataConsumptionDetailView gets a view model from
 * the current screen, collects its state and hands it, with the view model's event handler, to
 * DataConsumptionContent. That composable renders one large card per state entry and ends with an
 * info block. A tap on a card sends OpenDataPasses, the link button sends OpenDataPassWebsite, and
 * both events carry the composition's Context. On each resume the view asks the data consumption
 * repository to update the selected contract.
 */
package de.talvovio.meincongstar.features.consumption.data

import android.annotation.SuppressLint
import android.content.Context

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle

import de.talvovio.meincongstar.core.ui.LocalScreen
import de.talvovio.meincongstar.core.ui.components.LifecycleEvent
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.SecondaryButton
import de.talvovio.meincongstar.core.ui.fairtheme.FairThemeContainer
import de.talvovio.meincongstar.features.consumption.component.DataConsumptionCardLarge
import de.talvovio.penny.R

import obfuscated.DataConsumptionDetailState
import obfuscated.DataConsumptionEvent
import obfuscated.FairTheme

@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@Composable
fun DataConsumptionDetailView() {

    val baseScreen = LocalScreen.current

    // The view model comes from the screen supplied by LocalScreen through property delegation,
    // not from this composable itself.
    val viewModel: DataConsumptionDetailViewModel by baseScreen.viewModels()

    // Reading state.value below subscribes this composable, so every new state from the view model
    // recomposes the content.
    val state = viewModel.state.collectAsState()

    DataConsumptionContent(
        state = state.value,
        onEvent = viewModel::handleViewEvent,
    )

    LifecycleEvent(Lifecycle.Event.ON_RESUME) {
        // Reads the selected contract once, at resume time, without collecting the flow. A null
        // selection or a null id falls back to the sentinel.
        val contractId = viewModel.contractRepository.getSelectedContractFlow().value?.contractId ?: "-1"
        // "-1" means there is no id to refresh for
        if (contractId != "-1") {
            viewModel.dataConsumptionRepository.triggerUpdate(contractId)
        }
    }
}

@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@Composable
fun DataConsumptionContent(
    state: DataConsumptionDetailState,
    onEvent: (
        context: Context,
        event: DataConsumptionEvent
    ) -> Unit,
) {
    // Captured once per composition and passed with every event, so the handler gets a Context
    // without reaching into Compose itself.
    val context = LocalContext.current

    FairThemeContainer {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = FairTheme.spacing.horizontalScreenPadding, end = FairTheme.spacing.horizontalScreenPadding)
                .verticalScroll(rememberScrollState())
        ) {

            // With an empty list only the info block is shown. The index only feeds the test tag,
            // so the second card is tagged "details 1".
            state.detailConsumptionCardData.forEachIndexed { index, cardData ->
                Box(
                    modifier = Modifier.padding(bottom = FairTheme.spacing.gridSpacing)
                ) {
                    DataConsumptionCardLarge(
                        data = cardData.values,
                        config = cardData.config,
                        testTagSuffix = "details $index",
                    ) {
                        // Every card sends the same event whatever its index, so the handler
                        // cannot tell which card was tapped.
                        onEvent(context, DataConsumptionEvent.OpenDataPasses)
                    }
                }
            }

            // Sits inside the scrolling column after all the cards, so it scrolls with them and
            // its bottom padding ends the screen.
            DataPassWebInfo(
                modifier = Modifier.padding(bottom = FairTheme.spacing.sectionSpacing),
                onClick = {
                    onEvent(context, DataConsumptionEvent.OpenDataPassWebsite)
                }
            )
        }
    }
}

@Composable
fun DataPassWebInfo(
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    Column(
        modifier = modifier,
    ) {
        Text(
            stringResource(R.string.data_usage_info_text),
            modifier = Modifier
                .testTag("data usage info text"),
            style = FairTheme.typography.body.copy(color = FairTheme.colors.text)
        )

        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The button text is a fixed literal rather than a string resource, so it is not
            // localized with the info text above.
            SecondaryButton(
                text = "www.volume-offers.example",
                testTag = "data pass link",
                onClick = onClick,
            )

            // The icon has no click handler of its own, so only the button triggers onClick.
            Image(
                painter = painterResource(id = R.drawable.fair_external_link),
                modifier = Modifier
                    .padding(start = FairTheme.spacing.iconSpacing)
                    .size(FairTheme.spacing.iconSize)
                    .testTag("data pass link icon"),
                contentScale = ContentScale.Fit,
                colorFilter = ColorFilter.tint(FairTheme.colors.icon),
                contentDescription = "Absprung Website www.volume-offers.example"
            )
        }
    }
}

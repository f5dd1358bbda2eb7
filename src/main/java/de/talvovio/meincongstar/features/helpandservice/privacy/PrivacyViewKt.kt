/*
 * Renders the privacy and consent screen in Compose and turns user actions into view-model calls.
 * PrivacyView collects the view model's uiState flow and passes each value to PrivacyViewContent.
 * PrivacyViewContent draws the texts, the HTML and the switches, and reports each tap as a
 * PrivacyEvent. PrivacyView then maps each event to a state write or a method call on the view
 * model. PrivacyViewContent keeps one piece of local state, the measured height of the switch
 * column, which sets both that column's offset and the padding of the Box around it.
 */
package de.talvovio.meincongstar.features.helpandservice.privacy

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import de.talvovio.meincongstar.core.ui.MainTheme as ComposeMainTheme
import de.talvovio.meincongstar.core.ui.components.ProgressLayout
import de.talvovio.meincongstar.core.ui.components.SpacerColumn
import de.talvovio.meincongstar.core.ui.components.Switch
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButton
import de.talvovio.meincongstar.core.ui.titleTextStyle
import de.talvovio.meincongstar.core.util.html.Html
import de.talvovio.meincongstar.core.util.html.createTintedHtmlConfig
import de.talvovio.penny.R
import androidx.compose.material.MaterialTheme
import obfuscated.FairTheme
import obfuscated.PrivacyUiState
import obfuscated.horizontalScreenPadding

/**
 * Nothing is returned to the content composable: each PrivacyEvent becomes a direct write or call
 * on the view model, and the content sees only uiState.
 */
@Composable
fun PrivacyView(viewModel: PrivacyViewModel) = PrivacyViewContent(
    uiState = viewModel.uiState.collectAsState().value
) { event ->
    when (event) {
        PrivacyEvent.BottomBarEvent -> {
            // A marketing consent that is still null is saved as false, so finishing without
            // touching the marketing switch stores a refusal. Tracking and the change to Idle
            // happen after the save.
            viewModel.consentStore.saveConsent(viewModel.marketingConsent.value ?: false)
            viewModel.tracking.trackConsent()
            viewModel.viewState.value = PrivacyViewModel.ViewState.Idle
        }

        PrivacyEvent.LoadData -> viewModel.loadData()

        // Cancel puts the view state back to Loading, and DismissDialog clears the dialog by
        // setting dialogState to null.
        PrivacyEvent.Cancel -> viewModel.viewState.value = PrivacyViewModel.ViewState.Loading
        PrivacyEvent.DismissDialog -> viewModel.dialogState.value = null
        is PrivacyEvent.PriceTextIteration -> viewModel.viewState.value =
            PrivacyViewModel.ViewState.Content(event.text)
        is PrivacyEvent.MarketingToggled -> viewModel.setMarketingConsent(event.enabled)
        is PrivacyEvent.ShareCodeClicked -> viewModel.setMarketingConsent(false)
        is PrivacyEvent.TariffCostsClicked -> viewModel.tariffCostsFlow.value = event.enabled
    }
}

/**
 * Takes no view model: all data comes from uiState, and every user action leaves through onEvent
 * as a PrivacyEvent.
 */
@Composable
fun PrivacyViewContent(
    uiState: PrivacyUiState,
    onEvent: (PrivacyEvent) -> Unit
) {
    val scrollState = rememberScrollState()
    val localDensity = LocalDensity.current
    // Height of the switch column in dp, written by its onGloballyPositioned callback. It starts
    // at 0.dp, so on the first pass the Box padding is 0.dp and the column is offset by -30.dp
    // until its real size has been measured.
    var switchColumnHeight by remember { mutableStateOf(0.dp) }
    // How far the switch column's top reaches up into the HTML text. For example, a column
    // measured at 200.dp gets an offset of 170.dp and the Box gets 170.dp of bottom padding. Its
    // top then lies 30.dp above the Box's content bottom, and its bottom meets the padded edge.
    val switchToHtmlOffset = 30.dp
    // Leaves room below the HTML text for the switch column, which is shifted down by the same amount
    val boxBottomPadding = if (switchColumnHeight > 0.dp) switchColumnHeight - switchToHtmlOffset else 0.dp
    ComposeMainTheme {
        ProgressLayout(uiState.dialogState, onEvent = onEvent) {
            Column(
                modifier = Modifier
                    .verticalScroll(scrollState)
                    .padding(horizontal = horizontalScreenPadding())
            ) {

                SpacerColumn(height = 12.dp)
                Text(
                    text = stringResource(R.string.privacy_headline),
                    style = FairTheme.typography.headline,
                    color = FairTheme.colors.textPrimary,
                    modifier = Modifier.testTag("privacy headline")
                )
                SpacerColumn(height = 4.dp)
                Text(
                    text = stringResource(R.string.privacy_subline),
                    style = FairTheme.typography.body,
                    color = FairTheme.colors.textPrimary,
                    modifier = Modifier.testTag("privacy subline")
                )
                SpacerColumn(height = 16.dp)
                Box(
                    modifier = Modifier.padding(bottom = boxBottomPadding)
                ) {
                    // Links are made clickable. A click with a non-null url is sent as
                    // PriceTextIteration, which PrivacyView turns into a Content view state
                    // holding that url. Clicks without a url are dropped.
                    Html(
                        text = uiState.htmlText,
                        modifier = Modifier.testTag("privacy html text"),
                        style = privacyTextStyle(),
                        config = createTintedHtmlConfig().copy(linksClickable = true),
                        onLinkClick = { _, url ->
                            if (url != null) onEvent(PrivacyEvent.PriceTextIteration(url))
                        },
                    )


                    // Bottom-aligned in the Box, then pushed down by its own height minus
                    // switchToHtmlOffset. The size is read before the offset modifier, and an
                    // offset moves placement without changing size, so the height it reports stays
                    // the same after the shift.
                    Column(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .onGloballyPositioned { coordinates ->
                                switchColumnHeight = with(localDensity) { coordinates.size.height.toDp() }
                            }
                            .offset(y = switchColumnHeight - switchToHtmlOffset)
                    ) {
                        // Bound to consentSwitch, but its toggles go out as TariffCostsClicked,
                        // which PrivacyView writes straight into the view model's tariffCostsFlow.
                        Switch(
                            state = uiState.consentSwitch,
                            onToggle = {
                                onEvent(PrivacyEvent.TariffCostsClicked(it))
                            }
                        )
                        SpacerColumn(height = 16.dp)
                        Text(
                            text = stringResource(R.string.privacy_marketing_title),
                            style = MaterialTheme.typography.titleTextStyle(),
                            color = FairTheme.colors.textPrimary,
                            modifier = Modifier.testTag("privacy marketing title")
                        )
                        SpacerColumn(height = 16.dp)
                        Text(
                            text = stringResource(R.string.privacy_marketing_text),
                            style = privacyTextStyle(),
                            color = FairTheme.colors.textPrimary,
                            modifier = Modifier.testTag("privacy marketing text")
                        )
                        SpacerColumn(height = 8.dp)
                        // Each toggle reaches the view model through setMarketingConsent with the
                        // new enabled value.
                        Switch(
                            state = uiState.marketingSwitch,
                            onToggle = { onEvent(PrivacyEvent.MarketingToggled(it)) },
                        )
                        SpacerColumn(height = 24.dp)
                        // The opt-in's finish button saves the choice; elsewhere the switch does.
                        if (uiState.showFinishButton) {
                            // Clicking sends BottomBarEvent, which saves the consent, tracks it
                            // and sets the view state to Idle, in that order.
                            PrimaryButton(
                                textId = R.string.privacy_finish_button,
                                testTag = "privacy finish button",
                                modifier = Modifier.fillMaxWidth(),
                                onClick = { onEvent(PrivacyEvent.BottomBarEvent) }
                            )
                            // This bottom space exists only while the finish button is shown.
                            SpacerColumn(height = 36.dp)
                        }
                    }
                }
            }
        }
    }
}

/** Body text style in the primary font colour, used for the HTML and marketing texts. */
@Composable
fun privacyTextStyle(): TextStyle =
    FairTheme.typography.body.copy(color = FairTheme.colors.textPrimary)

/*
 * Builds the top-up confirmation UI: a toolbar title and a scrolling body. The body holds the
 * confirmation question, a delay notice, the payment details and a button that performs the
 * top-up. Each public composable comes in two forms. The stateless form takes a ui state, plus an
 * event callback for the body. The parameterless wrapper gets the view model from LocalScreen,
 * collects its uiState with lifecycle awareness and passes clicks on to handleEvent.
 */
package de.talvovio.meincongstar.features.topup.confirm

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.talvovio.meincongstar.core.ui.LocalScreen
import de.talvovio.meincongstar.core.ui.components.ProgressLayout
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButton
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.InfoBox
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.PaymentInformationCard
import de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar.Toolbar
import de.talvovio.meincongstar.core.ui.fairtheme.FairThemeContainer
import de.talvovio.meincongstar.core.util.html.Html
import de.talvovio.penny.R
import obfuscated.FairTheme
import obfuscated.InfoBoxTestTags
import obfuscated.TopUpConfirmUiState

@Composable
fun TopUpConfirmHeader() {
    // The view model is resolved from the screen in LocalScreen, so the header reads the same
    // screen-scoped source as the body.
    val viewModel by LocalScreen.current.viewModels<TopUpConfirmViewModel>()

    // The toolbar recomposes on each uiState emission. Collection pauses while the lifecycle is
    // below started.
    TopUpConfirmHeader(uiState = viewModel.uiState.collectAsStateWithLifecycle().value)
}

@Composable
fun TopUpConfirmHeader(uiState: TopUpConfirmUiState) {
    Toolbar(title = uiState.appBarTitle)
}

@Composable
fun TopUpConfirmView() {
    val viewModel by LocalScreen.current.viewModels<TopUpConfirmViewModel>()

    TopUpConfirmView(
        uiState = viewModel.uiState.collectAsStateWithLifecycle().value,
        onEvent = viewModel::handleEvent
    )
}

@Composable
fun TopUpConfirmView(
    uiState: TopUpConfirmUiState,
    onEvent: (TopUpConfirmEvent) -> Unit
) {
    FairThemeContainer {
        Box {
            // The dialog state and the same onEvent go to ProgressLayout, so its dialogs report
            // back through the same callback. The form is its content.
            ProgressLayout(
                progressState = uiState.dialog,
                onEvent = onEvent
            ) {
                // The remembered scroll position survives recomposition.
                val scrollState = rememberScrollState()

                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(scrollState)
                        .padding(FairTheme.spacing.m)
                ) {
                    // These values are copied into locals so the null check below smart-casts them
                    // to non-null for stringResource.
                    val destinationPhoneNumber = uiState.destinationPhoneNumber
                    val offerName = uiState.offerName
                    // The question appears only when both values are present. If either is null,
                    // the body starts with the info box.
                    if (destinationPhoneNumber != null && offerName != null) {
                        Html(
                            modifier = Modifier.testTag("top up confirm question"),
                            text = stringResource(R.string.topup_confirm_info, destinationPhoneNumber, offerName),
                            style = FairTheme.typography.body.copy(
                                color = FairTheme.colors.textColor
                            )
                        )
                    }

                    InfoBox(
                        modifier = Modifier.padding(top = FairTheme.spacing.l),
                        description = stringResource(id = R.string.top_up_delay_explanation),
                        testTags = InfoBoxTestTags(
                            testTagImage = "top up confirm info text icon",
                            testTagDescription = "top up confirm info text"
                        )
                    )

                    PaymentInformationCard(
                        modifier = Modifier.padding(top = FairTheme.spacing.l),
                        state = uiState.paymentInformation
                    )

                    // This weighted spacer takes any free height left in the column and sits
                    // between the content and the button.
                    Spacer(modifier = Modifier.weight(1f))

                    // A click only emits OnPerformTopUpClick. The receiver of onEvent performs the
                    // top-up, which in the wrapper is the view model's handleEvent.
                    PrimaryButton(
                        text = stringResource(R.string.topup_confirm_button_text),
                        testTag = "perform topup button",
                        onClick = {
                            onEvent(TopUpConfirmEvent.OnPerformTopUpClick)
                        }
                    )
                }
            }
        }
    }
}

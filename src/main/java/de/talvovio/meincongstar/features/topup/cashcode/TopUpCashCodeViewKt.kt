/*
 * Renders the cash-code top-up screen and its toolbar header with Jetpack Compose. Each stateful
 * overload resolves TopUpCashCodeViewModel through LocalScreen, collects its uiState and passes it
 * to a stateless overload of the same name. The stateless overloads only read TopUpCashCodeUiState
 * and report user input back as CashCodeAction values, so all screen state flows one way from the
 * view model into the UI. The opt-in at file level allows the experimental Compose UI APIs to be
 * used without marking each function.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package de.talvovio.meincongstar.features.topup.cashcode

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.talvovio.meincongstar.core.ui.LocalScreen
import de.talvovio.meincongstar.core.ui.components.ProgressLayout
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.ButtonIconAlignment
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButton
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.SecondaryButton
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.InfoBox
import de.talvovio.meincongstar.core.ui.components.fairtheme.textinput.TextInput
import de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar.Toolbar
import de.talvovio.meincongstar.core.ui.fairtheme.FairThemeContainer
import de.talvovio.meincongstar.core.util.findActivity
import de.talvovio.meincongstar.core.util.html.Html
import de.talvovio.penny.R
import obfuscated.ButtonIconConfig
import obfuscated.FairTheme
import obfuscated.InfoBoxTestTags
import obfuscated.TextInputKeyboardType
import obfuscated.TopUpCashCodeUiState

@Composable
fun TopUpCashCodeHeader() {
    // The delegated property resolves the view model through the current screen rather than
    // creating one here.
    val topUpCashCodeViewModel by LocalScreen.current.viewModels<TopUpCashCodeViewModel>()
    // Collection pauses while the lifecycle is below STARTED, and each new emission recomposes the
    // header.
    val uiState by topUpCashCodeViewModel.uiState.collectAsStateWithLifecycle()
    TopUpCashCodeHeader(uiState)
}

@Composable
fun TopUpCashCodeHeader(uiState: TopUpCashCodeUiState) {
    // The header depends only on the title, so other state changes leave the toolbar text
    // unchanged.
    Toolbar(uiState.title)
}

@Composable
fun TopUpCashCodeView() {
    val topUpCashCodeViewModel by LocalScreen.current.viewModels<TopUpCashCodeViewModel>()
    val uiState by topUpCashCodeViewModel.uiState.collectAsStateWithLifecycle()
    // Passing onAction as a function reference routes every user action from the stateless view
    // into the view model.
    TopUpCashCodeView(
        uiState = uiState,
        onEvent = topUpCashCodeViewModel::onAction
    )
}

@Composable
fun TopUpCashCodeView(
    uiState: TopUpCashCodeUiState,
    onEvent: (CashCodeAction) -> Unit
) = FairThemeContainer {
    Box {
        // ProgressLayout receives dialogState and onEvent, so any progress or dialog it shows can
        // also emit actions through the same callback.
        ProgressLayout(uiState.dialogState, onEvent = onEvent) {
            // findActivity can yield null. The value is captured once per composition and used
            // later by the other-number button.
            val context = LocalContext.current.findActivity()

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(FairTheme.spacing.medium)
            ) {
                Html(
                    text = uiState.explanationHeaderText,
                    style = FairTheme.typography.body.copy(color = FairTheme.colors.textSecondary),
                    modifier = Modifier.testTag("top up cash code explanation header")
                )

                // The field is controlled: what it shows always comes from uiState, with a null
                // cashCode shown as an empty string. Typed text only appears after OnCashCodeInput
                // leads to a new state with the updated cashCode. A non-null cashCodeErrorText is
                // shown as the field error.
                TextInput(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = FairTheme.spacing.medium),
                    state = AnnotatedString(uiState.cashCode ?: ""),
                    testTag = "top up cash code input",
                    label = stringResource(R.string.top_up_cash_code_input_hint),
                    error = uiState.cashCodeErrorText,
                    singleLine = true,
                    keyboardType = TextInputKeyboardType(
                        keyboardType = KeyboardType.Ascii,
                        imeAction = ImeAction.Next
                    ),
                    onValueChange = { newText ->
                        onEvent(
                            CashCodeAction.OnCashCodeInput(newText)
                        )
                    }
                )

                // InfoBoxTestTags() is built with its defaults, so this box uses whatever tags
                // that type supplies.
                InfoBox(
                    description = stringResource(R.string.top_up_delay_explanation),
                    testTags = InfoBoxTestTags(),
                    modifier = Modifier.padding(top = FairTheme.spacing.large)
                )

                // The hint text and its button are shown or hidden together by a single flag.
                if (uiState.showOtherMsisdnHint) {
                    Text(
                        text = stringResource(R.string.top_up_cash_code_other_msisdn),
                        modifier = Modifier
                            .padding(top = FairTheme.spacing.large)
                            .testTag("top up cash code other msisdn hint"),
                        style = FairTheme.typography.body.copy(color = FairTheme.colors.textSecondary)
                    )
                    SecondaryButton(
                        text = stringResource(R.string.top_up_cash_code_other_msisdn_button),
                        testTag = "top up cash code other msisdn button",
                        iconConfig = ButtonIconConfig(
                            icon = R.drawable.fair_external_link,
                            alignment = ButtonIconAlignment.AFTER_TEXT,
                            iconPaddingStart = FairTheme.spacing.small
                        ),
                        modifier = Modifier.padding(top = FairTheme.spacing.small),
                        onClick = {
                            if (context != null) {
                                onEvent(
                                    CashCodeAction.OnRedeemForOtherMsisdnClick(context)
                                )
                            }
                        }
                    )
                }

                // The redeem button is composed only while the state marks it visible. Tapping it
                // sends a plain action without the entered code, so the view model must read the
                // code from its own state.
                if (uiState.isRedeemButtonVisible) {
                    Spacer(modifier = Modifier.weight(1f))
                    PrimaryButton(
                        textId = R.string.top_up_cash_code_button,
                        testTag = "top up cash code redeem button",
                        modifier = Modifier.fillMaxSize(),
                        onClick = {
                            onEvent(
                                CashCodeAction.OnRedeemButtonClick
                            )
                        }
                    )
                }
            }
        }
    }
}

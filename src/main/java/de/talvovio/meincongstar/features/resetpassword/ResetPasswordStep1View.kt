/*
 * Renders the first step of a password reset as Jetpack Compose UI. A stateful entry point
 * collects the view model's ui state and passes it, with the view model's handleEvent, to a
 * stateless overload. The layout only reads ResetPasswordStep1UiState and reports user actions as
 * ResetPasswordAction events. Inside FairThemeContainer and ProgressLayout it stacks a
 * confirmation code section, with phone number and customer number inputs and a submit button,
 * above an email section that appears only when isResetViaEmailVisible is true. The text fields
 * keep no state of their own: each edit is sent as an event, and the field shows whatever the next
 * ui state holds.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package de.talvovio.meincongstar.features.resetpassword

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.KeyboardType
import de.talvovio.meincongstar.core.ui.components.SpecificationLabel as PartnerCardLabel
import de.talvovio.meincongstar.core.ui.components.ProgressLayout
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.ButtonIconAlignment
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButton
import de.talvovio.meincongstar.core.ui.components.fairtheme.textinput.TextInput
import de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar.Toolbar
import de.talvovio.meincongstar.core.ui.fairtheme.FairThemeContainer
import de.talvovio.meincongstar.core.util.findActivity
import obfuscated.ButtonIconConfig
import obfuscated.FairTheme
import obfuscated.ResetPasswordStep1UiState
import obfuscated.TextInputKeyboardType as KeyboardOptions
import obfuscated.hideKeyboard
import de.talvovio.meincongstar.features.resetpassword.ResetPasswordAction as ResetPasswordStep1Event
import de.talvovio.penny.R

/**
 * Builds the toolbar from string resources alone and takes no state, so it shows the same title
 * and step subtitle on every call, with a separate content description for the subtitle.
 */
@Composable
internal fun ResetPasswordStep1Toolbar() {
    Toolbar(
        title = stringResource(id = R.string.reset_password_toolbar_title),
        subtitle = stringResource(id = R.string.reset_password_step_1),
        subtitleContentDescription = stringResource(
            id = R.string.reset_password_toolbar_subtitle_content_description
        )
    )
}

@Composable
fun ResetPasswordStep1View(
    viewModel: ResetPasswordStep1ViewModel
) {
    // collectAsState subscribes to the view model's uiState and recomposes on every new value, and
    // reading .value passes a plain snapshot on. Passing handleEvent as a function reference keeps
    // the stateless overload free of the view model, so it can run with any state and any event
    // lambda.
    ResetPasswordStep1View(
        uiState = viewModel.uiState.collectAsState().value,
        onEvent = viewModel::handleEvent
    )
}

@Composable
fun ResetPasswordStep1View(
    uiState: ResetPasswordStep1UiState,
    onEvent: (ResetPasswordStep1Event) -> Unit
) {
    FairThemeContainer {
        // ProgressLayout receives the state field and onEvent; what it shows for each state is
        // decided inside it.
        ProgressLayout(uiState.state, onEvent = onEvent) {
            // The column scrolls vertically so the inputs and buttons stay reachable on small
            // screens. It has no bottom padding because the email section ends with its own
            // Spacer.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(
                        start = FairTheme.spacing.large,
                        top = FairTheme.spacing.medium,
                        end = FairTheme.spacing.large
                    )
            ) {
                // The confirmation code section is always first. The email view emits nothing when
                // hidden, so the column then holds only this section.
                ResetPasswordViaConfirmationCodeView(uiState, onEvent)
                ResetPasswordViaEmailView(uiState, onEvent)
            }
        }
    }
}

@Composable
fun ResetPasswordViaConfirmationCodeView(
    uiState: ResetPasswordStep1UiState,
    onEvent: (ResetPasswordStep1Event) -> Unit
) {
    // mergeDescendants with an empty semantics block merges the section's children into one
    // accessibility node, and the test tag lets UI tests find the whole section.
    Column(
        modifier = Modifier
            .testTag("reset password step 1 via sms layout")
            .semantics(mergeDescendants = true) {}
            .fillMaxWidth()
    ) {

        // The option label is only needed when the email option is shown as well
        if (uiState.isResetViaEmailVisible) {
            PartnerCardLabel(
                text = stringResource(id = R.string.reset_password_reset_with_confirmation_code_label),
            )
        }

        Text(
            modifier = Modifier
                .padding(top = FairTheme.spacing.medium)
                .testTag("reset password step 1 via sms phone number headline"),
            text = stringResource(id = R.string.reset_password_reset_with_confirmation_code_headline),
            style = FairTheme.typography.headingSmall.copy(color = FairTheme.colors.textPrimary)
        )

        Text(
            modifier = Modifier
                .padding(
                    top = FairTheme.spacing.medium,
                    bottom = FairTheme.spacing.extraLarge
                )
                .testTag("reset password step 1 via sms phone number description"),
            text = stringResource(id = R.string.reset_password_reset_with_confirmation_code_description),
            style = FairTheme.typography.subtitle.copy(color = FairTheme.colors.textPrimary)
        )

        // The field is controlled: it shows AnnotatedString(uiState.msisdn), so a typed character
        // appears only after the OnMsisdnInput event updates msisdn and recomposition follows. If
        // the handler rejects the input, the field keeps the old text. msisdnErrorText drives the
        // error display.
        TextInput(
            modifier = Modifier.padding(
                bottom = FairTheme.spacing.small
            ),
            label = stringResource(id = R.string.reset_password_reset_with_confirmation_code_msisdn_label),
            state = AnnotatedString(uiState.msisdn),
            keyboardType = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                autoCorrect = false
            ),
            onValueChange = { msisdn ->
                onEvent(
                    ResetPasswordStep1Event.OnMsisdnInput(msisdn)
                )
            },
            testTag = "reset password step 1 via sms phone number input field",
            error = uiState.msisdnErrorText,
        )

        // This field follows the same controlled pattern with customerNumber and its own error
        // text. It sets no modifier, so the spacing before the button comes only from the button's
        // top padding.
        TextInput(
            label = stringResource(id = R.string.reset_password_reset_with_confirmation_code_customer_number_label),
            state = AnnotatedString(uiState.customerNumber),
            keyboardType = KeyboardOptions(
                keyboardType = KeyboardType.Number,
                autoCorrect = false
            ),
            onValueChange = { customerNumber ->
                onEvent(
                    ResetPasswordStep1Event.OnCustomerNumberInput(customerNumber)
                )
            },
            testTag = "reset password step 1 via sms customer number input field",
            error = uiState.customerNumberErrorText,
        )

        // The activity is resolved during composition so the click lambda can capture it.
        // findActivity may give null, and the safe call then skips hiding the keyboard, but the
        // click event is still sent.
        val activity = LocalContext.current.findActivity()
        PrimaryButton(
            text = stringResource(id = R.string.reset_password_reset_with_confirmation_code_button_label),
            testTag = "reset password step 1 via sms button label",
            modifier = Modifier
                .padding(
                    top = FairTheme.spacing.extraLarge
                ),
            onClick = {
                activity?.hideKeyboard()
                onEvent(ResetPasswordStep1Event.ClickResetPasswordViaConfirmationCode)
            }
        )

    }
}

@Composable
fun ResetPasswordViaEmailView(
    uiState: ResetPasswordStep1UiState,
    onEvent: (ResetPasswordStep1Event) -> Unit
) {
    // LocalContext can only be read inside a composable, not inside the onClick lambda, so it is
    // captured here and handed to the handler through ClickResetPasswordViaEmail.
    val context = LocalContext.current
    // When the flag is false this composable emits nothing.
    if (uiState.isResetViaEmailVisible) {
        Column(
            modifier = Modifier
                .testTag("reset password step 1 via email layout")
                .semantics(mergeDescendants = true) {}
                .fillMaxWidth()
                .padding(top = FairTheme.spacing.xxl)
        ) {
            PartnerCardLabel(
                text = stringResource(id = R.string.reset_password_reset_with_email_label),
            )

            Text(
                modifier = Modifier
                    .padding(top = FairTheme.spacing.medium)
                    .testTag("reset password step 1 via email headline"),
                text = stringResource(id = R.string.reset_password_reset_with_email_headline),
                style = FairTheme.typography.headingSmall.copy(color = FairTheme.colors.textPrimary)
            )

            Text(
                modifier = Modifier
                    .padding(top = FairTheme.spacing.medium)
                    .testTag("reset password step 1 via email description"),
                text = stringResource(id = R.string.reset_password_reset_with_email_description),
                style = FairTheme.typography.subtitle.copy(color = FairTheme.colors.textPrimary)
            )

            PrimaryButton(
                text = stringResource(id = R.string.reset_password_reset_with_email_button_label),
                testTag = "reset password step 1 via email button label",
                modifier = Modifier.padding(top = FairTheme.spacing.extraLarge),
                iconConfig = ButtonIconConfig(
                    icon = R.drawable.fair_external_link,
                    alignment = ButtonIconAlignment.END
                ),
                onClick = {
                    onEvent(ResetPasswordStep1Event.ClickResetPasswordViaEmail(context))
                }
            )
            // This Spacer supplies the trailing space at the bottom of the scrolling column, which
            // the column's padding leaves out.
            Spacer(
                modifier = Modifier.height(FairTheme.spacing.extraLarge)
            )
        }
    }

}

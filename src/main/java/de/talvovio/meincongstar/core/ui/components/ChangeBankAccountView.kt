/*
 * Renders a form for entering a new bank account for SEPA payment: a scrollable area with an
 * optional HTML explanation, the account owner's name, an IBAN input, an optional external link
 * button and a single SEPA terms acceptance section, with a continue button below it. The
 * composable keeps no form state of its own beyond the scroll position. Every displayed value is
 * read from uiState, and every user action is sent as a SepaEvent through onEvent. The caller must
 * apply those events to a new uiState so that typed text, checkbox changes and errors appear on
 * the next recomposition.
 */
@file:OptIn(ExperimentalComposeUiApi::class)

package de.talvovio.meincongstar.core.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.traversalIndex
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.ButtonIconAlignment
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButton
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.SecondaryButton
import de.talvovio.meincongstar.core.ui.components.fairtheme.textinput.TextInput
import de.talvovio.meincongstar.core.util.findActivity
import de.talvovio.meincongstar.core.util.html.Html
import de.talvovio.meincongstar.core.util.html.createFairHtmlConfig
import kotlinx.collections.immutable.persistentListOf
import obfuscated.AcceptanceSection
import obfuscated.ButtonIconConfig
import obfuscated.ChangeBankAccountUiState
import obfuscated.FairTheme
import obfuscated.TextInputKeyboardType
import obfuscated.hideKeyboard
import de.talvovio.penny.R

@Composable
fun ChangeBankAccountView(
    uiState: ChangeBankAccountUiState,
    onEvent: (SepaEvent) -> Unit,
    modifier: Modifier = Modifier,
) {

    // The outer column stacks the scrollable content above the continue button, so the button sits
    // outside the scroll area and does not move when the content scrolls.
    Column(modifier = modifier) {

        // weight(1f) gives this inner column the height left over after the button and bottom
        // spacer, and verticalScroll lets longer content scroll inside that space.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
        ) {

            // When explanationHeader is null, neither the HTML block nor its spacer is emitted, so
            // the payment info title moves to the top.
            uiState.explanationHeader?.let { explanationHeader ->
                Html(
                    text = explanationHeader,
                    modifier = Modifier.testTag("payment info explanation"),
                    style = FairTheme.typography.body.copy(color = FairTheme.colors.textDefault)
                )
                SpacerColumn(FairTheme.spacing.extraLarge)
            }

            Text(
                stringResource(R.string.profile_payment_info_title),
                modifier = Modifier.testTag("payment info title"),
                style = FairTheme.typography.title.copy(color = FairTheme.colors.textPrimary))
            SpacerColumn(FairTheme.spacing.medium)
            Text(
                stringResource(R.string.profile_payment_type_bank_account),
                modifier = Modifier.testTag("payment type bank account"),
                style = FairTheme.typography.body.copy(color = FairTheme.colors.textPrimary))
            SpacerColumn(FairTheme.spacing.extraLarge)

            // The account owner label and its info icon share one row, with both centered
            // vertically.
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    stringResource(R.string.change_bank_account_account_owner),
                    modifier = Modifier.testTag("payment info account owner"),
                    style = FairTheme.typography.title.copy(color = FairTheme.colors.textPrimary)
                )
                SpacerRow(FairTheme.spacing.small)
                // The icon is the only clickable element in this row, and tapping it just emits
                // AccountOwnerInfoClick for the caller to handle.
                Icon(
                    painter = painterResource(R.drawable.fair_info_circle),
                    contentDescription = "Info icon",
                    modifier = Modifier
                        .testTag("payment info account owner icon")
                        .debounceClickable(
                            onClick = { onEvent(SepaEvent.AccountOwnerInfoClick) },
                        ),
                    tint = FairTheme.colors.accent
                )
            }

            SpacerColumn(FairTheme.spacing.medium)
            // The owner name is plain text from uiState, so this view gives no way to edit it.
            Text(
                uiState.customerName,
                modifier = Modifier.testTag("payment info account owner name"),
                style = FairTheme.typography.body.copy(color = FairTheme.colors.textPrimary))
            SpacerColumn(FairTheme.spacing.extraLarge)

            Text(
                stringResource(R.string.change_bank_account_iban_hint),
                modifier = Modifier.testTag("payment info iban"),
                style = FairTheme.typography.title.copy(color = FairTheme.colors.textPrimary))
            SpacerColumn(FairTheme.spacing.medium)

            // The activity is resolved here because the onDone lambda below is not composable and
            // cannot read LocalContext. Because of the safe call, Done does nothing if no activity
            // is found.
            val activity = LocalContext.current.findActivity()
            // Setting traversalIndex to 1f makes accessibility services visit this field after
            // siblings that keep the default index of 0. The field is controlled: it shows
            // uiState.iban and sends each change uppercased, so typing "de89" emits
            // ChangeIban("DE89"). An error is shown only when ibanHasError is true, and a null
            // ibanErrorText then becomes an empty message.
            TextInput(modifier = Modifier
                .fillMaxWidth()
                .semantics { traversalIndex = 1f },
                state = AnnotatedString(uiState.iban),
                testTag = "iban input",
                label = stringResource(R.string.change_bank_account_iban_hint),
                error = if (uiState.ibanHasError) uiState.ibanErrorText.orEmpty() else null,
                singleLine = true,
                // removes everything except letters and digits
                disallowedCharactersRegex = Regex("[^A-Za-z0-9]"),
                // longest possible IBAN
                maxLength = 34,
                keyboardType = TextInputKeyboardType(
                    keyboardType = KeyboardType.Text,
                    imeAction = ImeAction.Done
                ),
                onDone = { activity?.hideKeyboard() },
                onValueChange = { input -> onEvent(SepaEvent.ChangeIban(input.uppercase())) }
            )
            SpacerColumn(FairTheme.spacing.small)

            // The context is captured during composition because the onClick lambda cannot read
            // LocalContext itself.
            val context = LocalContext.current
            // The button appears only when externalLinkText is non-null and non-empty. The
            // fallback to "" matters because the content stays composed during the exit animation
            // after the text becomes null.
            AnimatedVisibility(visible = !uiState.externalLinkText.isNullOrEmpty()) {
                SecondaryButton(
                    testTag = "contact service",
                    text = uiState.externalLinkText ?: "",
                    iconConfig = ButtonIconConfig(
                        R.drawable.fair_external_link,
                        ButtonIconAlignment.END,
                        iconPaddingStart = FairTheme.spacing.small
                    ),
                    onClick = {
                        onEvent(SepaEvent.ServiceLinkClick(context))
                    }
                )
            }

            SpacerColumn(FairTheme.spacing.large)
            Text(
                stringResource(R.string.product_change_bank_account_sepa_detail_title),
                modifier = Modifier.testTag("sepa detail title"),
                style = FairTheme.typography.title.copy(color = FairTheme.colors.textPrimary))
            SpacerColumn(FairTheme.spacing.medium)

            // Only one acceptance section is shown. Its checked state and error text come from
            // uiState, toggling it emits SepaCheckChange with the new value, and tapping its link
            // emits SepaTermsClick.
            AcceptanceView(
                style = FairTheme.typography.body.copy(color = FairTheme.colors.textPrimary),
                errorStyle = FairTheme.typography.bodySmall.copy(color = FairTheme.colors.error),
                sections = persistentListOf(
                    AcceptanceSection(
                        "sepa terms",
                        stringResource(R.string.product_change_bank_account_sepa_terms),
                        uiState.sepaSwitchIsChecked,
                        uiState.sepaSwitchErrorText,
                        { onEvent(SepaEvent.SepaCheckChange(it)) },
                        { onEvent(SepaEvent.SepaTermsClick) }
                    )
                ),
                config = createFairHtmlConfig().copy(linkColor = FairTheme.colors.accent))
        }

        // The label comes from a string resource id in uiState, so the caller picks the wording.
        // The click only emits ContinueBtnClick and this view performs no validation itself.
        PrimaryButton(
            textId = uiState.buttonTextId,
            testTag = "continue button",
            modifier = Modifier.padding(top = FairTheme.spacing.small),
            onClick = {
                onEvent(SepaEvent.ContinueBtnClick)
            },
        )
        // This spacer keeps a fixed gap below the continue button, under the scrollable area.
        SpacerColumn(FairTheme.spacing.extraLarge)
    }
}

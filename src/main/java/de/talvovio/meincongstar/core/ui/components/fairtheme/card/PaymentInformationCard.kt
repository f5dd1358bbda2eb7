/*
 * Renders a profile card that shows how the user pays. PaymentInformationCard takes a nullable UI
 * state, builds a clipped card with a title that can be made clickable, and then picks one of
 * three content composables based on paymentType: no payment method, bank account or PayPal. A
 * single onClick lambda is shared by the card itself, the add button in the empty case and the
 * PayPal renew button, so all three trigger the same action. Row values go through
 * toAnnotatedText, which returns null for a missing value and sends fields marked for redaction to
 * annotateMatches with a digit pattern.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.card

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString

import de.talvovio.meincongstar.core.domain.PaymentType
import de.talvovio.meincongstar.core.ui.components.debounceClickable
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.ButtonIconAlignment
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButton
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButtonStyle
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.SecondaryButton
import de.talvovio.penny.R

import obfuscated.BankAccountDataState
import obfuscated.ButtonIconConfig
import obfuscated.FairTheme
import obfuscated.PaymentDescription
import obfuscated.PaymentInformationCardUiState
import obfuscated.annotateMatches

/**
 * Shows two lines in the secondary text colour saying that no payment method is stored. Each Text
 * merges its descendants' semantics, so a screen reader treats each line as one node.
 */
@Composable
fun NoPaymentTypeHint() {
    Column(verticalArrangement = Arrangement.spacedBy(FairTheme.spacing.extraSmall)) {
        Text(
            text = stringResource(R.string.profile_payment_info_none_title),
            modifier = Modifier.testTag("no payment hint title").semantics(mergeDescendants = true) {},
            style = FairTheme.typography.subtitle.copy(color = FairTheme.colors.textSecondary)
        )
        Text(
            text = stringResource(R.string.profile_payment_info_none_text),
            modifier = Modifier.testTag("no payment hint text").semantics(mergeDescendants = true) {},
            style = FairTheme.typography.body.copy(color = FairTheme.colors.textSecondary)
        )
    }
}

@Composable
fun PaymentInformationCard(
    state: PaymentInformationCardUiState?,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {}
) {
    // A null state renders nothing at all, not even an empty card.
    if (state != null) {
        val cardModifier = modifier
            .clip(RoundedCornerShape(FairTheme.shapes.card))
            .wrapContentHeight()
            .testTag("payment info card")
        // The click label is only announced when the card can actually be edited
        val editLabel = if (state.cardClickable == true) {
            stringResource(R.string.profile_action_edit_payment_data)
        } else {
            null
        }
        // cardClickable is passed unchanged to debounceClickable, while the label above checks for
        // == true, so a null flag gets no click label.
        BaseCard(
            modifier = cardModifier.debounceClickable(state.cardClickable, editLabel, null, onClick)
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(FairTheme.spacing.medium)) {
                val paymentType = state.paymentType
                cardTitleWithResId(
                    R.string.profile_payment_info_title,
                    "payment info title",
                    "edit payment info icon",
                    iconResId = state.titleIcon
                )
                val bankAccount = state.bankAccountDataState
                // Any payment type other than these three leaves only the title inside the card.
                when (paymentType) {
                    // Because this checks locked == true, a null locked flag counts as unlocked
                    // and the add button is shown.
                    PaymentType.NONE -> PaymentTypeNone(bankAccount.locked == true, onClick)
                    PaymentType.BANK_ACCOUNT -> PaymentTypeBankAccount(bankAccount)
                    PaymentType.PAYPAL -> PaymentTypePaypal(state.payPalAccountDataState, onClick)
                    else -> {}
                }
            }
        }
    }
}

@Composable
fun PaymentTypeBankAccount(
    state: BankAccountDataState
) {
    Column(verticalArrangement = Arrangement.spacedBy(FairTheme.spacing.small)) {
        val valueColor = FairTheme.colors.textSecondary
        // The first three rows pass explicit left column weights of 0.6, 0.6 and 0.2, while the
        // last two rows use the default of cardRowWithLabelId.
        cardRowWithLabelId(
            R.string.profile_payment_info_type,
            "payment info type",
            value = toAnnotatedText(stringResource(R.string.profile_payment_type_bank_account), false),
            textColor = valueColor,
            tweakLeftColumWeight = 0.6f
        )
        cardRowWithLabelId(
            R.string.profile_payment_info_account_owner,
            "payment info account owner",
            value = toAnnotatedText(state.accountOwner, false),
            textColor = valueColor,
            tweakLeftColumWeight = 0.6f
        )
        // IBAN, mandate id and BIC are passed with redact = true, so their text goes through
        // annotateMatches. The IBAN row also supplies its own content description for screen
        // readers.
        cardRowWithLabelId(
            R.string.profile_payment_info_iban,
            "payment info redacted iban",
            value = toAnnotatedText(state.redactedIban, true),
            textColor = valueColor,
            valueContentDescription = stringResource(R.string.profile_payment_info_iban_content_description),
            tweakLeftColumWeight = 0.2f
        )
        cardRowWithLabelId(
            R.string.profile_payment_info_mandate_id,
            "payment info mandate id",
            value = toAnnotatedText(state.mandateId, true),
            textColor = valueColor
        )
        cardRowWithLabelId(
            R.string.profile_payment_info_bic,
            "payment info bic",
            value = toAnnotatedText(state.bic, true),
            textColor = valueColor
        )
    }
}

@Composable
fun PaymentTypeNone(
    locked: Boolean,
    onClick: () -> Unit
) {
    NoPaymentTypeHint()
    // A locked account still sees the hint but gets no button to add a payment method.
    if (!locked) {
        PrimaryButton(
            R.string.profile_payment_info_add_payment_info,
            "add payment info button",
            Modifier.padding(top = FairTheme.spacing.large),
            PrimaryButtonStyle.OUTLINE,
            onClick = onClick
        )
    }
}

@Composable
fun PaymentTypePaypal(
    state: PaymentDescription?,
    onClick: () -> Unit
) {
    Column {
        val valueColor = FairTheme.colors.textSecondary
        cardRowWithLabelId(
            R.string.profile_payment_info_type,
            "payment info type",
            value = toAnnotatedText(stringResource(R.string.profile_payment_type_paypal), false),
            textColor = valueColor
        )
        val spacing = FairTheme.spacing
        Spacer(Modifier.height(spacing.small))
        // string stays null when either the state or its email is null, so the owner row then
        // receives a null value from toAnnotatedText.
        var string: String? = null
        if (state != null) {
            val str = state.email
            if (str != null) {
                // Only the first two characters of the local part stay visible
                string =
                    if (str.contains("@")) {
                        // For example, a local part abcdef with domain d becomes ab***@d. A local
                        // part shorter than two characters is kept whole. Both halves are split at
                        // the first @ only.
                        str.substringBefore("@").take(2) + "***@" + str.substringAfter("@")
                    } else {
                        str
                    }
            }
        }
        cardRowWithLabelId(
            R.string.profile_payment_info_account_owner_paypal,
            "payment info account owner",
            value = toAnnotatedText(string, false),
            textColor = valueColor
        )
        // The renew button reuses the card's onClick and appears only when renewRequired is
        // exactly true, so a null flag hides it.
        if (state != null && state.renewRequired == true) {
            Spacer(Modifier.height(spacing.medium))
            SecondaryButton(
                Modifier.height(spacing.extraLarge),
                "update paypal info button",
                stringResource(R.string.profile_payment_info_renew_paypal),
                iconConfig = ButtonIconConfig(
                    R.drawable.fair_external_link,
                    ButtonIconAlignment.END,
                    iconPaddingStart = spacing.small
                ),
                onClick = { onClick() }
            )
        }
    }
}

/**
 * Prepares a nullable string for a card row. Null stays null, unredacted text is wrapped as a
 * plain AnnotatedString, and redacted text is handed to annotateMatches with a pattern for runs of
 * four or more consecutive digits. For example, in DE12 3456 only 3456 matches, because DE12 holds
 * just two digits.
 */
fun toAnnotatedText(
    text: String?,
    redact: Boolean
): AnnotatedString? {
    if (text == null) {
        return null
    } else {
        return if (redact) {
            annotateMatches(text, Regex("[0-9]{4,}"))
        } else {
            AnnotatedString(text)
        }
    }
}

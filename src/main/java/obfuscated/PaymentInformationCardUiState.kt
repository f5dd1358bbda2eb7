/*
 * UI state for a payment card: payment type, optional clickability and title icon, bank account
 * data, and an optional PaymentDescription.
 */
package obfuscated

import de.talvovio.meincongstar.core.domain.PaymentType

data class PaymentInformationCardUiState(
    val paymentType: PaymentType,
    val cardClickable: Boolean?,
    val titleIcon: Int?,
    val bankAccountDataState: BankAccountDataState,
    val payPalAccountDataState: PaymentDescription?,
)

package obfuscated

import de.talvovio.meincongstar.core.domain.PaymentType
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The customer's payment information (customers/{id}/payment-information): the direct-debit bank
 * account and, when the customer pays by PayPal, the PayPal account.
 */
@Parcelize
data class ChangeRequest(
    val bankAccount: BankAccount,
    val payPalAccount: AccountHolder?,
) : Parcelable {
    /** The PayPal account's holder, as the product change's configurator reads it. */
    val accountHolder: AccountHolder? get() = payPalAccount
}

/** PayPal when a PayPal account is set, else the bank account when it has an IBAN, else none. */
fun ChangeRequest.paymentType(): PaymentType = when {
    payPalAccount != null -> PaymentType.PAYPAL
    !bankAccount.iban.isNullOrEmpty() -> PaymentType.BANK_ACCOUNT
    else -> PaymentType.NONE
}

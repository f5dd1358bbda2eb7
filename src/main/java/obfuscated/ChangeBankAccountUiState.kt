/*
 * Holds the display state of the bank account change form: the IBAN and its error, the SEPA switch
 * state and its error, an optional header and link text, and the button's string resource. The
 * secondary constructor always keeps the default continue text.
 */
package obfuscated

import de.talvovio.penny.R

data class ChangeBankAccountUiState(
    val explanationHeader: String?,
    val customerName: String,
    val iban: String,
    val ibanHasError: Boolean,
    val ibanErrorText: String?,
    val sepaSwitchErrorText: String?,
    val externalLinkText: String?,
    val buttonTextId: Int = R.string.btn_continue,
    val sepaSwitchIsChecked: Boolean
) {
    /** The form state under the names the product change's bank account screen gives it. */
    constructor(
        pageTitle: String?, customerName: String, ibanText: String, isIbanError: Boolean, ibanError: String?,
        sepaError: String?, serviceButtonText: String?, isCheckboxRed: Boolean,
    ) : this(pageTitle, customerName, ibanText, isIbanError, ibanError, sepaError, serviceButtonText, sepaSwitchIsChecked = isCheckboxRed)
}

package obfuscated

import de.talvovio.penny.R

/**
 * Holds IBAN form state. The button text defaults to the continue string resource.
 */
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
)

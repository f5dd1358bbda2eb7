package obfuscated

import de.talvovio.meincongstar.core.ui.components.DialogState

/**
 * What the extra SIM card's overview shows: the progress, the price of the card, whether the
 * continue button is busy, and the dialog asking for a mobile number to text the code to.
 */
data class BookSimCardOverviewUiState(
    val progressState: DialogState = DialogState.ContentState(),
    val tariff: Tariff = Tariff(),
    val isLoading: Boolean = false,
    val showContactValidationDialog: Boolean = false,
    val contactValidation: String = "",
) {
    data class Tariff(val price: TariffPrice = TariffPrice())

    /** E.g. "4", "99", "€ mtl.", the setup fee "9,99" and its label. */
    data class TariffPrice(
        val price: String = "",
        val priceUnit: String = "",
        val priceInfo: String = "",
        val additionalAmount: String = "",
        val additionalInfo: String = "",
    )
}

package obfuscated

import de.talvovio.meincongstar.core.ui.components.DialogState

/**
 * What the top-up confirmation shows: the dialog above it, its title, the amount and the number
 * that is topped up, and the payment card (null until known).
 */
data class TopUpConfirmUiState(
    val dialog: DialogState,
    val appBarTitle: String,
    val offerName: String,
    val destinationPhoneNumber: String?,
    val paymentInformation: PaymentInformationCardUiState?,
)

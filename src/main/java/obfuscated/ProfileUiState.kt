package obfuscated

import de.talvovio.meincongstar.core.ui.components.DialogState

/**
 * What the profile screen shows: its progress or error dialog, the mail verification hint, the
 * contact data and payment cards, and whether the communication settings entry is offered.
 */
data class ProfileUiState(
    val progressState: DialogState,
    val contactData: ProfileContactDataUiState?,
    val paymentInformation: PaymentInformationCardUiState?,
    val hint: MailVerificationHint?,
    val communicationSettingsAvailable: Boolean,
)

package obfuscated

import de.talvovio.meincongstar.core.ui.components.DialogState

/**
 * What the cash code top-up shows: its progress, title, explanation (HTML), the entered code with
 * its error, whether the redeem button and the hint for another number are shown.
 */
data class TopUpCashCodeUiState(
    val dialogState: DialogState,
    val title: String,
    val explanationHeaderText: String,
    val cashCode: String?,
    val cashCodeErrorText: String?,
    val isRedeemButtonVisible: Boolean,
    val showOtherMsisdnHint: Boolean,
)

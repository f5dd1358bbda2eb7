package obfuscated

import de.talvovio.meincongstar.core.ui.components.DialogState

/**
 * The TAN entry: the dialog above it, the seconds until another code may be requested, the code
 * typed so far, the message telling where the code went and the description of a rejected code.
 */
data class ValidateOtpUiState(
    val dialogState: DialogState,
    val countdown: Int? = null,
    val tanCode: String? = null,
    val validateMessage: String? = null,
    val description: String? = null,
)

package obfuscated

import de.talvovio.meincongstar.core.ui.components.DialogState

/**
 * The code entry: the dialog above it, the seconds until another code may be requested, the code
 * typed so far, the text telling where the code went, and the error of a rejected code (the code
 * field is marked while it is set).
 */
data class ValidateOtpUiState(
    val progressLayoutState: DialogState,
    val countdown: Int? = null,
    val otpCode: String? = null,
    val description: String? = null,
    val otpFieldErrorState: String? = null,
)

package obfuscated

import de.talvovio.meincongstar.core.ui.components.DialogState

/**
 * What the confirmation code screen shows: the dialog above it, its toolbar, where the code went
 * ([countdownTarget]), the code typed so far, the seconds until another code may be requested
 * (null once it may) and the error of a refused code.
 */
data class ConfirmationCodeState(
    val progressState: DialogState,
    val title: String,
    val subtitle: String?,
    val countdownTarget: String,
    val code: String,
    val secondsLeft: Int?,
    val error: String?,
)

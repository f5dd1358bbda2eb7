/*
 * Holds the UI state of the first reset-password step: the dialog state, msisdn and customer
 * number with optional error texts, and whether the email option is shown.
 */
package obfuscated

import de.talvovio.meincongstar.core.ui.components.DialogState

data class ResetPasswordStep1UiState(
    val state: DialogState,
    val msisdn: String,
    val msisdnErrorText: String?,
    val customerNumber: String,
    val customerNumberErrorText: String?,
    val isResetViaEmailVisible: Boolean,
)

/*
 * Immutable UI state pairing a DialogState with an optional subtitle, code target and countdown in
 * seconds. It is compared and hashed over all four fields.
 */
package obfuscated

import de.talvovio.meincongstar.core.ui.components.DialogState

class RequestOtpUiState(val state: DialogState, val subtitle: String?, val codeTarget: String?, val countdownSeconds: Int?) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is RequestOtpUiState) {
            return false
        }
        val requestOtpUiState = other
        // Every field must match for two states to be equal, and nullable fields match when both
        // are null.
        if (!state.equals(requestOtpUiState.state)) {
            return false
        }
        if (subtitle != requestOtpUiState.subtitle) {
            return false
        }
        if (codeTarget != requestOtpUiState.codeTarget) {
            return false
        }
        if (countdownSeconds != requestOtpUiState.countdownSeconds) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        val i = state.hashCode() * 31
        val i2 = subtitle?.hashCode() ?: 0
        val i3 = codeTarget?.hashCode() ?: 0
        val i4 = countdownSeconds?.hashCode() ?: 0
        // Example: with subtitle, codeTarget and countdownSeconds all null, the result is
        // state.hashCode() × 29791 (31³). Setting countdownSeconds to 5 adds 5, because an Int's
        // hash is its own value.
        return (((((i + i2) * 31) + i3) * 31) + i4)
    }

    override fun toString(): String {
        return "RequestOtpUiState(state=$state, subtitle=$subtitle, codeTarget=$codeTarget, countdownSeconds=$countdownSeconds)"
    }
}

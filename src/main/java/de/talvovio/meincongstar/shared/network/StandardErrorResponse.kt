/*
 * Carries an error's code, text and reason; toMarsError passes them as text, code, reason.
 */
package de.talvovio.meincongstar.shared.network

data class StandardErrorResponse(
    val errorCode: Int,
    val errorText: String?,
    val errorReason: String?
) {
    fun toMarsError() = MarsError(errorText, errorCode, errorReason)
}

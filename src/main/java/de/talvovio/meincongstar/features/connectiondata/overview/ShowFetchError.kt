/*
 * Logs a failed fetch and publishes a failure toast with its message.
 */
package de.talvovio.meincongstar.features.connectiondata.overview

import de.talvovio.penny.R
import obfuscated.AppLogger
import obfuscated.ErrorParser

internal fun ConnectionDataViewModel.showFetchError(e: Throwable) {
    AppLogger.error(e, "Failed to load connectionData")
    // Falls back to the generic error string when the parser yields no text.
    val text = ErrorParser.parse(e)?.errorText ?: resources.getString(R.string.error_dialog_message)
    toastState.value = ConnectionDataViewModel.ToastState.ShowFailureToast(text)
}

/*
 * Requests focus for the bottom bar, logging any exception the request throws instead of passing
 * it to the caller.
 */
package de.talvovio.meincongstar.core.ui.bottomnavigation

import androidx.compose.ui.focus.FocusRequester
import obfuscated.AppLogger

internal class BottomBarFocusRequest(
    private val bottomBarFocusRequester: FocusRequester,
) {
    suspend operator fun invoke() {
        try {
            bottomBarFocusRequester.requestFocus()
        } catch (exception: Exception) {
            // The exception is swallowed after logging, so invoke always returns normally.
            AppLogger.error(exception)
        }
    }
}

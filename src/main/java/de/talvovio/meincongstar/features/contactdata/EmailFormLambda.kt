/*
 * Captures the whole contact-data state, the email focus requester and the event sink, so that
 * EmailForm can run later as a composable. The full state is passed as is, not just its email
 * part.
 */
package de.talvovio.meincongstar.features.contactdata

import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import obfuscated.ContactDataUiState

internal class EmailFormLambda(
    private val uiState: ContactDataUiState,
    private val emailFocusRequester: FocusRequester,
    private val onEvent: (ChangeContactDataAction) -> Unit,
) {

    /**
     * Re-runs EmailForm with its captured arguments.
     */
    @Composable
    operator fun invoke() {
        EmailForm(uiState, emailFocusRequester, onEvent)
    }
}

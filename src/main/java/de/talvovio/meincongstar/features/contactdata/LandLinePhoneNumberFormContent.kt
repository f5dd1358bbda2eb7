/*
 * Bundles a ContactDataUiState, a focus requester and the onEvent callback, so calling the
 * instance renders LandLinePhoneNumberForm with exactly these values.
 */
package de.talvovio.meincongstar.features.contactdata

import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import obfuscated.ContactDataUiState

// Restarts LandLinePhoneNumberForm when its scope is recomposed.
class LandLinePhoneNumberFormContent(
    private val uiState: ContactDataUiState,
    private val landLinePhoneNumberFocusRequester: FocusRequester,
    private val onEvent: (ChangeContactDataAction) -> Unit,
) {
    /**
     * Operator invoke lets the instance be called as content() inside another composable.
     */
    @Composable
    operator fun invoke() {
        LandLinePhoneNumberForm(
            uiState = uiState,
            focusRequester = landLinePhoneNumberFocusRequester,
            onEvent = onEvent,
        )
    }
}

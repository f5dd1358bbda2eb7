/*
 * Bundles a ContactDataUiState, a focus requester and the onEvent callback, so calling the
 * instance renders MobilePhoneNumberForm with exactly these values.
 */
package de.talvovio.meincongstar.features.contactdata

import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import obfuscated.ContactDataUiState

// Restarts MobilePhoneNumberForm when its scope is recomposed.
class MobilePhoneNumberFormContent(
    private val uiState: ContactDataUiState,
    private val mobilePhoneNumberFocusRequester: FocusRequester,
    private val onEvent: (ChangeContactDataAction) -> Unit,
) {
    /**
     * Operator invoke lets the instance be called as content() from another composable.
     */
    @Composable
    operator fun invoke() {
        MobilePhoneNumberForm(
            uiState = uiState,
            focusRequester = mobilePhoneNumberFocusRequester,
            onEvent = onEvent,
        )
    }
}

/*
 * Holds the address form's state, its four field focus requesters and the event sink, so that
 * AddressForm can be called later as a composable with those same values. Each call passes the
 * stored references straight through, in the same order, without changing them.
 */
package de.talvovio.meincongstar.features.contactdata

import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import obfuscated.AddressFormState

internal class AddressFormLambda(
    private val uiState: AddressFormState,
    private val streetFocusRequester: FocusRequester,
    private val houseNumberFocusRequester: FocusRequester,
    private val zipCodeFocusRequester: FocusRequester,
    private val cityFocusRequester: FocusRequester,
    private val onEvent: (ChangeContactDataAction) -> Unit,
) {

    /**
     * Re-runs AddressForm with exactly the arguments it captured.
     */
    @Composable
    operator fun invoke() {
        AddressForm(
            uiState,
            streetFocusRequester,
            houseNumberFocusRequester,
            zipCodeFocusRequester,
            cityFocusRequester,
            onEvent,
        )
    }
}

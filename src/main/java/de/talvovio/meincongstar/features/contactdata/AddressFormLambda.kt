package de.talvovio.meincongstar.features.contactdata

import androidx.compose.runtime.Composer
import androidx.compose.ui.focus.FocusRequester
import kotlin.jvm.internal.Lambda
import obfuscated.AddressUiState
import obfuscated.ChangedFlags

/**
 * Restart block that calls AddressForm again with exactly the arguments it captured; the int
 * passed to invoke is ignored.
 */
internal class AddressFormLambda(
    private val uiState: AddressUiState,
    private val streetFocusRequester: FocusRequester,
    private val houseNumberFocusRequester: FocusRequester,
    private val zipCodeFocusRequester: FocusRequester,
    private val cityFocusRequester: FocusRequester,
    private val onEvent: (ContactDataViewEvent) -> Unit,
    private val changed: Int
) : Lambda<Unit>(2), Function2<Composer?, Int, Unit> {
    override fun invoke(composer: Composer?, int: Int) {
        AddressForm(
            uiState,
            streetFocusRequester,
            houseNumberFocusRequester,
            zipCodeFocusRequester,
            cityFocusRequester,
            onEvent,
            composer,
            ChangedFlags.updateChangedFlags(changed or 0b00000001)
        )
    }
}

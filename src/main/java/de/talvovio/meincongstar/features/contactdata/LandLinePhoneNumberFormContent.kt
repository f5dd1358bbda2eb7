package de.talvovio.meincongstar.features.contactdata

import androidx.compose.runtime.Composer
import androidx.compose.runtime.FocusRequesterPlaceholder
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.focus.FocusRequester

// Restarts LandLinePhoneNumberForm when its scope is recomposed.
class LandLinePhoneNumberFormContent(
    private val uiState: ContactDataUiState,
    private val landLinePhoneNumberFocusRequester: FocusRequester,
    private val onEvent: (ChangeContactDataAction) -> Unit,
    private val changed: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, value: Int) {
        // Reuses the flags captured from the original call with the lowest bit set, which tells
        // the restarted form to recompose rather than skip, even if uiState is unchanged.
        ChangeContactDataViewKt.LandLinePhoneNumberForm(
            uiState = uiState,
            landLinePhoneNumberFocusRequester = landLinePhoneNumberFocusRequester,
            onEvent = onEvent,
            composer = composer,
            changed1 = updateChangedFlags(changed or 1)
        )
    }
}

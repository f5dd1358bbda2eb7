package de.talvovio.meincongstar.features.contactdata

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.focus.FocusRequester

// Restarts MobilePhoneNumberForm when its scope is recomposed.
class MobilePhoneNumberFormContent(
    private val uiState: ContactDataUiState,
    private val mobilePhoneNumberFocusRequester: FocusRequester,
    private val onEvent: (ChangeContactDataAction) -> Unit,
    private val changed: Int
) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, value: Int) {
        // The captured flags get the lowest bit set, so the restarted mobile form always
        // recomposes instead of being skipped.
        ChangeContactDataViewKt.MobilePhoneNumberForm(
            uiState = uiState,
            mobilePhoneNumberFocusRequester = mobilePhoneNumberFocusRequester,
            onEvent = onEvent,
            composer = composer,
            changed1 = updateChangedFlags(changed or 1)
        )
    }
}

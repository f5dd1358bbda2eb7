package de.talvovio.meincongstar.features.contactdata

import androidx.compose.runtime.Composer
import androidx.compose.ui.focus.FocusRequester
import kotlin.jvm.internal.Lambda
import obfuscated.ChangedFlags
import obfuscated.ContactDataUiState

/**
 * Restart block that calls EmailForm again with its captured arguments. Like the address block, it
 * sets bit 0 of changed first and ignores the int passed to invoke.
 */
internal class EmailFormLambda(
    private val uiState: ContactDataUiState,
    private val emailFocusRequester: FocusRequester,
    private val onEvent: (ContactDataViewEvent) -> Unit,
    private val changed: Int
) : Lambda<Unit>(2), Function2<Composer?, Int, Unit> {
    override fun invoke(composer: Composer?, int: Int) {
        EmailForm(
            uiState,
            emailFocusRequester,
            onEvent,
            composer,
            ChangedFlags.updateChangedFlags(changed or 0b00000001)
        )
    }
}

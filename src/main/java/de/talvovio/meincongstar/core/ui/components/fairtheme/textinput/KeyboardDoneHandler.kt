/*
 * Keyboard Done handler that clears focus and then runs the supplied action.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusManager

internal class KeyboardDoneHandler(
    private val focusManager: FocusManager,
    private val keyboardDoneAction: Function0<Unit>
) : Function1<KeyboardActionScope, Unit> {
    override fun invoke(keyboardActions: KeyboardActionScope) {
        // Clearing focus first means the done action runs after the field has lost focus.
        focusManager.clearFocus()
        keyboardDoneAction.invoke()
    }
}

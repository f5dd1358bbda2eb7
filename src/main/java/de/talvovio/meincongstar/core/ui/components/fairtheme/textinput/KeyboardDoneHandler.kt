package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

import obfuscated.FocusManager
import obfuscated.Marker

/**
 * Handles the keyboard "done" action by dropping focus and then running the caller's action.
 */
internal class KeyboardDoneHandler(
    private val focusManager: FocusManager,
    private val keyboardDoneAction: Function0<Unit>
) : Function1<Marker, Unit> {
    override fun invoke(keyboardActions: Marker) {
        // Focus is cleared before the caller's action runs, so the action sees the field already
        // unfocused.
        focusManager.clearFocus()
        keyboardDoneAction.invoke()
    }
}

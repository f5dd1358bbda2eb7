package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

import androidx.compose.ui.text.input.TextFieldValue
import obfuscated.Autofill
import obfuscated.AutofillNode
import obfuscated.FocusState
import obfuscated.MutableState
import obfuscated.TextRange

/**
 * Tells the autofill service about focus changes and places the caret after the text when the
 * field gains focus.
 */
internal class AutofillFocusChangeHandler(
    private val autofill: Autofill?,
    private val autofillNode: AutofillNode,
    private val textFieldValueState: MutableState<TextFieldValue>
) : Function1<FocusState, Unit> {
    override fun invoke(focusState: FocusState) {
        // When autofill is null, only the caret move happens on focus gain, and focus loss does
        // nothing.
        if (focusState.isFocused) {
            autofill?.onFocusGained(autofillNode)
            // Move the cursor to the end of the current text
            textFieldValueState.value = textFieldValueState.value.copy(
                selection = TextRange(
                    textFieldValueState.value.annotatedString.text.length,
                    textFieldValueState.value.annotatedString.text.length
                )
            )
        } else {
            // Reports focus loss so the autofill service stops treating this node as the active
            // field.
            autofill?.onFocusLost(autofillNode)
        }
    }
}

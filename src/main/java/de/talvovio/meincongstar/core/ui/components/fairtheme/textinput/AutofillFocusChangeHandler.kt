/*
 * Reacts to focus changes of a text field by requesting autofill for its node on focus and
 * cancelling it when focus is lost. On focus it also collapses the selection to the end of the
 * text, so for "abc" the selection becomes 3..3.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.runtime.MutableState
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.autofill.Autofill
import androidx.compose.ui.autofill.AutofillNode
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.text.TextRange

@OptIn(ExperimentalComposeUiApi::class)
internal class AutofillFocusChangeHandler(
    private val autofill: Autofill?,
    private val autofillNode: AutofillNode,
    private val textFieldValueState: MutableState<TextFieldValue>
) : Function1<FocusState, Unit> {
    override fun invoke(focusState: FocusState) {
        if (focusState.isFocused) {
            // The null-safe call skips autofill when no Autofill instance is present, while the
            // cursor move below still runs.
            autofill?.requestAutofillForNode(autofillNode)
            // Move the cursor to the end of the current text
            textFieldValueState.value = textFieldValueState.value.copy(
                selection = TextRange(
                    textFieldValueState.value.annotatedString.text.length,
                    textFieldValueState.value.annotatedString.text.length
                )
            )
        } else {
            autofill?.cancelAutofillForNode(autofillNode)
        }
    }
}

/*
 * Processes each edit of a text field: it removes characters matching the forbidden pattern, cuts
 * the result to the maximum length and stores it in the field's state. onValueChange and the
 * autofill update run only when the resulting string differs from the last recorded one, so
 * selection-only changes report nothing.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

import android.view.View
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.TextFieldValue
import kotlin.text.Regex
import androidx.compose.runtime.MutableState
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.autofill.AutofillNode

@OptIn(ExperimentalComposeUiApi::class)
internal class TextValueChangeHandler(
    private val forbiddenChars: Regex?,
    private val maxInputLength: Int,
    private val onValueChange: Function1<String, Unit>,
    private val view: View,
    private val autofillNode: AutofillNode,
    private val textFieldValueState: MutableState<TextFieldValue>,
    private val lastTextValue: MutableState<AnnotatedString>
) : Function1<TextFieldValue, Unit> {
    override fun invoke(newTextFieldValueState: TextFieldValue) {
        val text = newTextFieldValueState.annotatedString

        // Replace forbidden characters with empty string
        val sanitizedText: AnnotatedString = when (val regex = forbiddenChars) {
            null -> text
            else -> AnnotatedString(regex.replace(text, ""))
        }

        // Limit the text length to the specified maximum
        val upperBound: Int = minOf(maxInputLength, sanitizedText.text.length)
        // With maxInputLength 5 and sanitized "abcdefg", upperBound is 5 and the text becomes
        // "abcde"; a shorter text stays whole.
        val limitedText = sanitizedText.subSequence(0, upperBound)
        textFieldValueState.value = newTextFieldValueState.copy(annotatedString = limitedText)

        val lastTextString = lastTextValue.value.text
        val resultingTextString = limitedText.text
        val textChanged = lastTextString != resultingTextString
        lastTextValue.value = limitedText
        if (textChanged) {
            onValueChange.invoke(resultingTextString)
            updateAutofill(view, autofillNode, limitedText)
        }
    }
}

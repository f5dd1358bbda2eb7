/*
 * Captures a text field's value, labels, icons, colours and state. When invoked with the inner
 * text field composable, it hands all of them to DecoratedTextField in one call.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.input.TextFieldValue

/**
 * isError defaults to false, so callers that omit it get the non-error decoration.
 */
internal class InnerTextFieldDecorator(
    private val textFieldValue: TextFieldValue,
    private val testTag: String,
    private val label: String,
    private val contentDescription: String?,
    private val hasFloatingLabel: Boolean,
    private val leadingIcons: @Composable () -> Unit,
    private val trailingIcons: @Composable () -> Unit,
    private val interactionSource: MutableInteractionSource,
    private val enabled: Boolean,
    private val colors: TextFieldColors,
    private val isError: Boolean = false,
) {
    @Composable
    operator fun invoke(
        innerTextField: @Composable () -> Unit,
    ) {
        DecoratedTextField(
            innerTextField = innerTextField,
            value = textFieldValue.annotatedString.text,
            testTag = testTag,
            label = label,
            contentDescription = contentDescription,
            hasFloatingLabel = hasFloatingLabel,
            leadingIcons = leadingIcons,
            trailingIcons = trailingIcons,
            interactionSource = interactionSource,
            enabled = enabled,
            colors = colors,
            isError = isError,
        )
    }
}

/*
 * Packs the whole argument set of DecoratedTextField into an object, so that it can be composed
 * later through a call to invoke() with no arguments.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.material.TextFieldColors
import androidx.compose.runtime.Composable

internal class DecoratedTextFieldUpdate(
    private val innerTextField: @Composable () -> Unit,
    private val value: String,
    private val testTag: String,
    private val label: String,
    private val contentDescription: String,
    private val hasFloatingLabel: Boolean,
    private val leadingIcons: @Composable () -> Unit,
    private val trailingIcons: @Composable () -> Unit,
    private val interactionSource: MutableInteractionSource,
    private val enabled: Boolean,
    private val colors: TextFieldColors,
) {

    @Composable
    operator fun invoke() {
        // The arguments are passed by position, so their order must match the parameter order of
        // DecoratedTextField. Swapping two of the same type, such as the value and testTag
        // strings, would still compile but would mix them up at runtime.
        DecoratedTextField(
            innerTextField,
            value,
            testTag,
            label,
            contentDescription,
            hasFloatingLabel,
            leadingIcons,
            trailingIcons,
            interactionSource,
            enabled,
            colors,
        )
    }
}

package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

import androidx.compose.runtime.Composer
import androidx.compose.ui.text.input.TextFieldValue
import obfuscated.MutableInteractionSource
import obfuscated.TextFieldColors

internal class InnerTextFieldDecorator(
    private val textFieldValue: TextFieldValue,
    private val testTag: String,
    private val label: String,
    private val contentDescription: String?,
    private val hasFloatingLabel: Boolean,
    private val leadingIcons: Function2<Composer?, Int, Unit>,
    private val trailingIcons: Function2<Composer?, Int, Unit>,
    private val interactionSource: MutableInteractionSource,
    private val enabled: Boolean,
    private val colors: TextFieldColors,
) : Function3<Function2<Composer?, Int, Unit>, Composer?, Int, Unit> {
    /**
     * Draws the decorated field around innerTextField, passing through the label, icons, colors
     * and enabled state.
     */
    override fun invoke(
        innerTextField: Function2<Composer?, Int, Unit>,
        composer: Composer?,
        changed: Int,
    ) {
        var changed = changed
        // If the caller gave no change information for innerTextField, ask the composer whether it
        // changed and record that in changed.
        if ((changed and 0xE) == 0) {
            changed = changed or (if (composer!!.changed(innerTextField)) 0x4 else 0x2)
        }
        // Content is redrawn unless the flags show nothing changed and the composer allows
        // skipping.
        if (((changed and 0x5B) != 0x12) || !composer!!.skipping) {
            decoratedTextFieldContent(
                innerTextField = innerTextField,
                placeholderText = textFieldValue.annotatedString.text,
                testTag = testTag,
                label = label,
                contentDescription = contentDescription,
                hasFloatingLabel = hasFloatingLabel,
                leadingIcons = leadingIcons,
                trailingIcons = trailingIcons,
                interactionSource = interactionSource,
                enabled = enabled,
                colors = colors,
                composer = composer,
                0x6000000 or (changed and 0xE),
                0,
                0,
            )
        } else {
            // The group must still be closed when skipping, so the composer's group structure
            // stays balanced.
            composer.skipToGroupEnd()
        }
    }
}

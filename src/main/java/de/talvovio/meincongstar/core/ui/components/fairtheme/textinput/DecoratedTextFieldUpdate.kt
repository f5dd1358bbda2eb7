package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

import androidx.compose.runtime.Composer
import kotlin.jvm.internal.Lambda
import obfuscated.ComposeHelpers
import obfuscated.FieldInteractionSource
import obfuscated.Function2
import obfuscated.TextInputColors
import obfuscated.Unit

/**
 * Repeats a DecoratedTextField call with the same arguments when that scope has to recompose.
 */
internal class DecoratedTextFieldUpdate(
    private val innerTextField: Function2<Composer, Int, Unit>,
    private val value: String,
    private val testTag: String,
    private val label: String,
    private val contentDescription: String,
    private val hasFloatingLabel: Boolean,
    private val leadingIcons: Function2<Composer, Int, Unit>,
    private val trailingIcons: Function2<Composer, Int, Unit>,
    private val interactionSource: FieldInteractionSource,
    private val enabled: Boolean,
    private val colors: TextInputColors,
    private val changed: Int,
    private val changed1: Int,
    private val default: Int
) : Lambda<Any?>(2), Function2<Composer, Int, Any?> {

    /**
     * The incoming flags are ignored and the stored ones are used instead.
     */
    override fun invoke(composer: Composer, flags: Int): Any? {
        TextInputKt.DecoratedTextField(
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
            composer,
            ComposeHelpers.updateChangedFlags(changed or 1),
            ComposeHelpers.updateChangedFlags(changed1),
            default
        )
        return Unit.INSTANCE
    }
}

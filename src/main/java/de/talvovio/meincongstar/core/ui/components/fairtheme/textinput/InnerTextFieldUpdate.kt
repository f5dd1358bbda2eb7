package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import kotlin.jvm.internal.Lambda
import obfuscated.ComposeHelpers
import obfuscated.Function2
import obfuscated.Unit

/**
 * Repeats an InnerTextField call with its stored modifier and content when that scope recomposes.
 */
internal class InnerTextFieldUpdate(
    private val modifier: Modifier,
    private val innerTextField: Function2<Composer, Int, Unit>,
    private val changed: Int,
    private val default: Int
) : Lambda<Any?>(2), Function2<Composer, Int, Any?> {

    override fun invoke(composer: Composer, flags: Int): Any? {
        TextInputKt.InnerTextField(
            ComposeHelpers.updateChangedFlags(changed or 1),
            default,
            composer,
            modifier,
            innerTextField
        )
        return Unit.INSTANCE
    }
}

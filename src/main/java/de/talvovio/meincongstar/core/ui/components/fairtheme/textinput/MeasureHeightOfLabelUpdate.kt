package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

import androidx.compose.runtime.Composer
import androidx.compose.ui.text.TextStyle
import kotlin.jvm.internal.Lambda
import obfuscated.ComposeHelpers
import obfuscated.DpValue
import obfuscated.Function2
import obfuscated.Function3
import obfuscated.Unit

/**
 * Repeats a MeasureHeightOfLabel call with the same text, style and content when that scope
 * recomposes.
 */
internal class MeasureHeightOfLabelUpdate(
    private val text: String,
    private val style: TextStyle,
    private val content: Function3<DpValue, Composer, Int, Unit>,
    private val changed: Int
) : Lambda<Any?>(2), Function2<Composer, Int, Any?> {

    override fun invoke(composer: Composer, flags: Int): Any? {
        TextInputKt.MeasureHeightOfLabel(
            text,
            style,
            content,
            composer,
            ComposeHelpers.updateChangedFlags(changed or 1)
        )
        return Unit.INSTANCE
    }
}

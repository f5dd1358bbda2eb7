package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambdaImpl
import kotlin.jvm.internal.Lambda
import obfuscated.ComposableLambdas
import obfuscated.Function3
import obfuscated.TextInputColors
import obfuscated.Unit

/**
 * Takes the animated label progress as its first argument and passes the captured label settings
 * on to DecoratedTextFieldLabel.
 */
internal class DecoratedTextFieldLabelContent(
    private val label: String,
    private val labelTestTag: String,
    private val contentDescription: String,
    private val colors: TextInputColors,
    private val enabled: Boolean
) : Lambda<Any?>(3), Function3<Float, Composer, Int, Any?> {

    override fun invoke(labelProgress: Float, composer: Composer, changed: Int): Any? {
        var dirty = changed
        // If the caller gave no change state for the progress, it is compared with the previous
        // value to decide whether to recompose.
        if ((changed and 0xe) == 0) {
            dirty = changed or (if (composer.changed(labelProgress)) 4 else 2)
        }
        if ((dirty and 0x5b) == 18 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            composer.startReplaceableGroup(2121047111)
            val decoratedLabel: ComposableLambdaImpl = ComposableLambdas.composableLambda(
                2060631622,
                DecoratedTextFieldLabel(labelProgress, label, labelTestTag, contentDescription, colors, enabled),
                composer
            )
            composer.endReplaceableGroup()
            // The label is built in its own replaceable group and then called at once, with no
            // change flags.
            decoratedLabel.invoke(composer, 0)
        }
        return Unit.INSTANCE
    }
}

package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.text.lerp
import kotlin.jvm.internal.Lambda
import obfuscated.ComposableLambdas
import obfuscated.Function2
import obfuscated.TextInputColors
import obfuscated.TextInputTypography
import obfuscated.Unit

internal class DecoratedTextFieldLabel(
    private val labelProgress: Float,
    private val label: String,
    private val labelTestTag: String,
    private val contentDescription: String,
    private val colors: TextInputColors,
    private val enabled: Boolean
) : Lambda<Any?>(2), Function2<Composer, Int, Any?> {

    /**
     * When the caller reports no changed arguments and the composer allows skipping, the label
     * from the last composition is kept.
     */
    override fun invoke(composer: Composer, changed: Int): Any? {
        if ((changed and 0xb) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // The height is measured with the start style only, so the reserved label height stays
            // fixed while the style animates.
            val labelStyles = TextInputTypography.labelStyles
            // The label style moves between its two states along with the label progress
            val labelStyle = lerp(labelStyles.start, labelStyles.end, labelProgress)
            val labelText: ComposableLambdaImpl = ComposableLambdas.composableLambda(
                -1824453237,
                `TextInputKt$DecoratedTextField$1$3$1$decoratedLabel$1$1$1`(
                    label,
                    labelTestTag,
                    contentDescription,
                    labelStyle,
                    labelProgress,
                    colors,
                    enabled
                ),
                composer
            )
            // The label height is measured with the start style only, so the reserved space does
            // not change while the style animates.
            TextInputKt.MeasureHeightOfLabel(label, labelStyles.start, labelText, composer, 432)
        }
        return Unit.INSTANCE
    }
}

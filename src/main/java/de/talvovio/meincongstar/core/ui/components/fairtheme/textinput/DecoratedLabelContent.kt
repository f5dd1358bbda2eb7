package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

import androidx.compose.runtime.Composer
import androidx.compose.ui.text.TextStyle
import obfuscated.Arrangement
import obfuscated.FairTheme
import obfuscated.TextFieldColors

/**
 * Draws the field label at the given offset and animation progress.
 */
internal class DecoratedLabelContent(
    private val label: String,
    private val labelTestTag: String,
    private val contentDescription: String?,
    private val labelTextStyle: TextStyle,
    private val labelProgress: Float,
    private val colors: TextFieldColors,
    private val enabled: Boolean
) : Function3<Arrangement, Composer?, Int, Unit> {
    override fun invoke(
        labelOffset: Arrangement,
        composer: Composer?,
        changed: Int
    ) {
        // The change check looks only at labelOffset.value, so a new offset object with an equal
        // value counts as unchanged.
        var changed = changed
        if ((changed and 0xE) == 0) {
            changed = changed or (if (composer!!.changed(labelOffset.value)) 0x4 else 0x2)
        }
        // Same skip rule as the text field decorator. The label is redrawn unless unchanged and
        // skipping is allowed.
        if (((changed and 0x5B) != 0x12) || !composer!!.skipping) {
            decoratedLabel(
                label = label,
                labelTestTag = labelTestTag,
                labelTextSize = FairTheme.dimensions.labelTextSize,
                labelContentDescription = contentDescription,
                labelTextStyle = labelTextStyle,
                labelOffset = labelOffset,
                labelProgress = labelProgress,
                colors = colors,
                enabled = enabled,
                composer = composer,
                ((changed shl 15) and 0x70000) or 0x180,
                0,
            )
        } else {
            // Skipping still has to close the group so the composition structure stays balanced.
            composer.skipToGroupEnd()
        }
    }
}

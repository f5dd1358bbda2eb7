/*
 * Draws a text field label whose style moves with an animated progress value. It interpolates
 * between the theme's start and end label styles. It then hands the label's measured offset to
 * DecoratedLabelContent, which gets its settings from this class.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

import androidx.compose.material.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.lerp
import obfuscated.FairTheme

/**
 * Holds all label settings for one composition; labelProgress is the lerp fraction, so 0 gives the
 * start style, 1 the end style and 0.5 a style halfway between.
 */
internal class DecoratedTextFieldLabel(
    private val labelProgress: Float,
    private val label: String,
    private val labelTestTag: String,
    private val contentDescription: String,
    private val colors: TextFieldColors,
    private val enabled: Boolean
) {

    @Composable
    operator fun invoke() {
        val labelStyles = FairTheme.typography.labelStyles
        // The label style moves between its two states along with the label progress
        val labelStyle = lerp(labelStyles.start, labelStyles.end, labelProgress)
        // The start style is passed for measuring, not the interpolated one, so the size being
        // measured does not follow labelProgress.
        MeasureHeightOfLabel(label, labelStyles.start) { labelOffset ->
            DecoratedLabelContent(
                label,
                labelTestTag,
                contentDescription,
                labelStyle,
                labelProgress,
                colors,
                enabled
            )(labelOffset)
        }
    }
}

/*
 * Holds the label settings of a text field and, when invoked from composition, renders them
 * through decoratedLabel with the offset supplied by the caller.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

import androidx.compose.material.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import obfuscated.FairTheme

internal class DecoratedLabelContent(
    private val label: String,
    private val labelTestTag: String,
    private val contentDescription: String?,
    private val labelTextStyle: TextStyle,
    private val labelProgress: Float,
    private val colors: TextFieldColors,
    private val enabled: Boolean
) {
    @Composable
    operator fun invoke(
        labelOffset: Dp,
    ) {
        // Only the label text size is read from the theme's dimensions at call time; every other
        // value is the one captured in the constructor.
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
        )
    }
}

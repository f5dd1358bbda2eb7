/*
 * Stores text, style and a content lambda that takes a Dp. When invoked, it passes them to
 * MeasureHeightOfLabel in that order.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp

internal class MeasureHeightOfLabelUpdate(
    private val text: String,
    private val style: TextStyle,
    private val content: @Composable (Dp) -> Unit,
) {

    @Composable
    operator fun invoke() {
        MeasureHeightOfLabel(
            text,
            style,
            content,
        )
    }
}

/*
 * A subcompose measure policy that first measures one line of the label text. It passes that
 * height as a Dp to the content lambda, then lays out only the content.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp

internal class MeasureHeightOfLabelContent(
    private val text: String,
    private val style: TextStyle,
    private val content: @Composable (Dp) -> Unit
) : (SubcomposeMeasureScope, Constraints) -> MeasureResult {

    override fun invoke(scope: SubcomposeMeasureScope, constraints: Constraints): MeasureResult {
        // Height of a single line of the label text, measured without constraints
        val textHeight = with(scope) {
            // Unbounded Constraints() let the text take its natural single-line height. The "text"
            // slot is measured only and never placed, so it is not drawn.
            scope.subcompose("text") { Text(text = text, maxLines = 1, style = style) }[0]
                .measure(Constraints()).height.toDp()
        }
        // Each slot key is distinct; reusing a key within one measure pass would fail. The content
        // is measured with the incoming constraints.
        val placeable: Placeable = scope.subcompose("contentPlaceable") {
            content(textHeight)
        }[0].measure(constraints)
        // The layout takes exactly the content's size and places it at the top-left corner.
        return scope.layout(placeable.width, placeable.height) {
            placeable.place(0, 0)
        }
    }
}

/*
 * Shows the ten pickable colours as 40 dp circles in rows of five and reports each tap through
 * onColorChanged. The choice lives in remembered state seeded from initialColor, so the tapped
 * circle gets its thick ring at once. If initialColor is not in the list, no circle has the thick
 * ring.
 */
package de.talvovio.meincongstar.features.widget.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/** The colours the picker offers. */
private val pickableColors = listOf(
    Color.White, Color.Black, Color(0xFFE2001A), Color(0xFFFF9800), Color(0xFFFFEB3B),
    Color(0xFF4CAF50), Color(0xFF2196F3), Color(0xFF9C27B0), Color(0xFF9E9E9E), Color(0xFF795548),
)

/**
 * A choice of colours as circles; the chosen one has a ring. A tap reports the colour and its
 * "#AARRGGBB" form.
 */
@Composable
fun ColorPickerCircle(
    modifier: Modifier = Modifier,
    initialColor: Color,
    onColorChanged: (Color, String) -> Unit,
) {
    // remember has no keys, so a later initialColor does not reset a choice already made.
    val chosen = remember { mutableStateOf(initialColor) }
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // chunked(5) makes two rows of five; row and column give the test tags "color 0" to "color
        // 9", e.g. row 1, column 2 is "color 7".
        pickableColors.chunked(5).forEachIndexed { row, colors ->
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                colors.forEachIndexed { column, color ->
                    Box(
                        modifier = Modifier
                            .size(40.dp)
                            .border(if (chosen.value == color) 3.dp else 1.dp, Color.Gray, CircleShape)
                            .background(color, CircleShape)
                            .clickable {
                                chosen.value = color
                                // "%08X" writes the ARGB int as eight uppercase hex digits, alpha
                                // first, so Color.White gives "#FFFFFFFF".
                                onColorChanged(color, String.format("#%08X", color.toArgb()))
                            }
                            .testTag("color ${row * 5 + column}")
                    )
                }
            }
        }
    }
}

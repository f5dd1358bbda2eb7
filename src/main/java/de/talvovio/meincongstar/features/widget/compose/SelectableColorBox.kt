/*
 * Draws a clickable 20dp square filled with the given colour and outlined by a 1dp border, which
 * defaults to the theme's border colour.
 */
package de.talvovio.meincongstar.features.widget.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import obfuscated.FairTheme

@Composable
fun SelectedColorBox(
    color: Color,
    borderColor: Color = FairTheme.colors.border,
    onClick: () -> Unit,
    testTag: String
) {

    // The click target comes after size, so it spans the whole 20dp box. The tag gets a fixed
    // prefix: testTag "primary" gives "selected color box primary".
    Box(
        modifier = Modifier
            .size(20.dp)
            .border(1.dp, borderColor, RectangleShape)
            .background(color, RectangleShape)
            .clickable(onClick = onClick)
            .testTag("selected color box $testTag")
    )
}

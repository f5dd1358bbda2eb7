package de.talvovio.meincongstar.core.ui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/**
 * A column spacer with designated height.
 */
@Composable
fun SpacerColumn(
    height: Dp,
) {
    // Only the height is fixed; the width stays at its minimum.
    Spacer(
        modifier = Modifier
            .height(height)
    )
}

/**
 * A row spacer with designated width.
 */
@Composable
fun SpacerRow(
    width: Dp,
) {
    // Only the width is fixed; the height stays at its minimum.
    Spacer(
        modifier = Modifier
            .width(width)
    )
}

package de.talvovio.meincongstar.core.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The app's card: a surface in [backgroundColor], with a border when [borderWidth] is above zero
 * and the given [elevation] in dp.
 */
@Composable
fun Card(
    modifier: Modifier = Modifier,
    backgroundColor: Color = MaterialTheme.colors.surface,
    borderWidth: Dp = 0.dp,
    borderColor: Color = Color.Transparent,
    elevation: Int = 1,
    content: @Composable () -> Unit,
) = androidx.compose.material.Card(
    modifier = modifier,
    backgroundColor = backgroundColor,
    border = if (borderWidth > 0.dp) BorderStroke(borderWidth, borderColor) else null,
    elevation = elevation.dp,
    content = content,
)

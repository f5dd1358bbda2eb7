package obfuscated

import androidx.compose.material.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Forwards to Material's Surface. Shape and color default to AppTheme values, the content color
 * comes from contentColorFor on the chosen color, there is no border, and the elevation is 1.dp.
 * Arguments are passed by position, so their order must match the callee's parameters.
 */
@Composable
fun Surface(
    modifier: Modifier,
    shape: SurfaceShape = AppTheme.shapes.defaultShape,
    color: Color = AppTheme.colors.surface,
    contentColor: Color = contentColorFor(color),
    border: SurfaceBorder? = null,
    tonalElevation: Dp = 1.dp,
    content: @Composable () -> Unit,
) {
    androidx.compose.material.Surface(modifier, shape, color, contentColor, border, tonalElevation, content)
}

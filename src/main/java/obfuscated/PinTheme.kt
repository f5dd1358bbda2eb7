package obfuscated

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The tokens of the code entry (one box per digit) on top of [FairTheme]: the box colours, the
 * error colour, and the box size, corners and error border.
 */
object PinTheme {
    val colors = Colors()
    val dimensions = Dimensions()

    class Colors {
        val background: Color = FairTheme.colors.backgroundCanvas
        val border: Color = FairTheme.colors.border
        val content: Color = FairTheme.colors.textPrimary
        val error: Color = FairTheme.colors.error
    }

    class Dimensions {
        val digitWidth: Dp = 40.dp
        val digitHeight: Dp = 52.dp
        val cornerRadius: Dp = 8.dp
        val borderWidth: Dp = 2.dp
    }
}

package obfuscated

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** A colour of a style part. */
class ColorStyle(val color: Color)

/** A size of a style part. */
class SizeStyle(val size: Dp)

/**
 * The dashboard's header: its background, and the space the cards keep below it.
 */
object DashboardHeaderStyle {
    val background = ColorStyle(FairTheme.colors.background)
    val height = SizeStyle(FairTheme.spacing.m)
}

/**
 * The veil over a card that can't be moved or removed while the dashboard is edited.
 */
object DisabledOverlayStyle {
    val background = ColorStyle(Color(0x99FFFFFF))
}

/**
 * The colours of the pull-to-refresh indicator.
 */
class FairPullRefreshColors(val backgroundColor: Color, val contentColor: Color) {
    companion object {
        val Default = FairPullRefreshColors(FairTheme.colors.white, FairTheme.colors.primary)
    }
}

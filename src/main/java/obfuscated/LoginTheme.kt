package obfuscated

import androidx.compose.ui.text.TextStyle
import de.talvovio.meincongstar.features.login.LoginResources

/**
 * The login screen's own tokens on top of [FairTheme]: the coloured header with the logo, the
 * options menu and its sheet, and the logos the screen shows.
 */
object LoginTheme {
    val colors = Colors()
    val typography = Typography()
    val resources = LoginResources()

    class Colors {
        val background = FairTheme.colors.background
        val headerBackground = FairTheme.colors.primary
        val menuIcon = FairTheme.colors.white
        val menuItem = FairTheme.colors.textPrimary
        val menuBackground = FairTheme.colors.backgroundCanvas
    }

    class Typography {
        val optionMenuItem: TextStyle = FairTheme.typography.body
    }
}

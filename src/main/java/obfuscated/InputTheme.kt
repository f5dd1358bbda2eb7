package obfuscated

import androidx.compose.ui.text.TextStyle

/**
 * The type style of text the user enters in an input.
 */
object InputTheme {
    val typography = Typography()

    class Typography {
        val text: TextStyle = FairTheme.typography.body.copy(color = FairTheme.colors.textPrimary)
    }
}

package de.talvovio.meincongstar.core.ui.fairtheme

import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import de.talvovio.meincongstar.core.ui.MainTheme
import obfuscated.FairTheme

/**
 * Hosts screens drawn with the [FairTheme] tokens: the application theme, with the theme's body
 * style and text colour for text that sets none.
 */
@Composable
fun FairThemeContainer(content: @Composable () -> Unit) {
    MainTheme {
        CompositionLocalProvider(
            LocalContentColor provides FairTheme.colors.textPrimary,
            LocalTextStyle provides FairTheme.typography.body,
            content = content,
        )
    }
}

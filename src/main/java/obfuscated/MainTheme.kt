package obfuscated

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

/**
 * The theme's values as the screens read them inside the app theme: its colours and its text
 * styles.
 */
object MainTheme {
    val colors: FairTheme.Colors get() = FairTheme.colors

    val typography: Typography
        @Composable @ReadOnlyComposable get() = MaterialTheme.typography
}

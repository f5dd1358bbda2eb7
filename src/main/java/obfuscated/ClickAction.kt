package obfuscated

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable

/**
 * An action offered on a dashboard card: the [icon] drawn on it, what the action is called for
 * accessibility, and what a tap does.
 */
data class ClickAction(
    val icon: @Composable () -> Unit,
    @StringRes val contentDescriptionRes: Int?,
    val onClick: (() -> Unit)?,
)

/*
 * Configures a button icon: its alignment, optional description and test tag, and its padding,
 * with the theme's xs spacing at the start and none at the end.
 */
package obfuscated

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import de.talvovio.meincongstar.core.ui.components.fairtheme.button.ButtonIconAlignment

data class ButtonIconConfig(
    val icon: Int? = null,
    val alignment: ButtonIconAlignment,
    val contentDescription: String? = null,
    val testTag: String? = null,
    val iconPaddingStart: Dp = FairTheme.spacing.xs,
    val iconPaddingEnd: Dp = 0.dp,
)

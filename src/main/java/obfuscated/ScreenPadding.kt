package obfuscated

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

/** The space between the screen's side edges and its content. */
@Composable
fun horizontalScreenPadding(): Dp = FairTheme.spacing.horizontalScreenPadding

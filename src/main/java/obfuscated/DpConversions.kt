package obfuscated

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp

/** This many pixels in density-independent pixels. */
@Composable
fun Float.resolveDp(): Dp = with(LocalDensity.current) { this@resolveDp.toDp() }

/*
 * Converts the current configuration's screen width from dp to pixels, readable only in composable
 * code.
 */
package de.talvovio.meincongstar.core.extensions

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

/** The width of the screen in pixels. */
val screenWidth: Float
    /**
     * The dp width times the current density: 360 dp at density 3.0 gives 1080f.
     */
    @Composable get() = with(LocalDensity.current) { LocalConfiguration.current.screenWidthDp.dp.toPx() }

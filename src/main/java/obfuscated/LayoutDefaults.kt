/*
 * Holds the default layout spacing of 4 dp.
 */
package obfuscated

import androidx.compose.ui.unit.Dp as Dimension

object LayoutDefaults {
    val DefaultSpacing = Dimension(4f)
}

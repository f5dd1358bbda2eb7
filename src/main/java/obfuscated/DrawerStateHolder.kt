/*
 * Bundles a Compose drawer state with a DrawerScope so both travel together.
 */
package obfuscated

import androidx.compose.material.DrawerState

class DrawerStateHolder(
    val drawerState: DrawerState,
    val drawerScope: DrawerScope
)

/*
 * Composable that takes a row scope and emits no UI; ComposableSingletons uses it as empty row
 * content.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object ToolbarComposableLambda {
  @Composable
  operator fun invoke(
    scope: RowScope,
  ) {
    // Empty content
  }
}

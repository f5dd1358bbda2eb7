/*
 * Holds one shared composable row-content lambda that delegates to ToolbarComposableLambda, which
 * draws nothing.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object ComposableSingletons {
  public val `lambda-1`: @Composable RowScope.() -> Unit = { ToolbarComposableLambda(this) }
}

package de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar

import androidx.compose.runtime.internal.ComposableLambdaImpl

internal object ComposableSingletons {
  /**
   * Held in an object so every caller reuses this one instance rather than creating its own.
   */
  public val `lambda-1`: ComposableLambdaImpl = ComposableLambdaImpl(-1758332620,
      ToolbarComposableLambda, false)
}

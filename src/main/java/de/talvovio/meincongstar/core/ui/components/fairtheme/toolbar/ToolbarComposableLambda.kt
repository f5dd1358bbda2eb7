package de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar

import androidx.compose.runtime.Composer
import obfuscated.ModifierFactory

/**
 * Toolbar content slot that draws nothing; the scope argument is never used.
 */
internal object ToolbarComposableLambda : Function3<ModifierFactory, Composer, Int, Unit> {
  override fun invoke(
    scope: ModifierFactory,
    composer: Composer,
    changed: Int
  ) {
    // Empty content: only skips its group when the composer allows skipping
    if ((changed and 0x51) == 16 && composer.r()) composer.u()
  }
}

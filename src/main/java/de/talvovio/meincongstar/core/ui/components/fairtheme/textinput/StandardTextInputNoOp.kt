/*
 * Shared click callback that does nothing when invoked.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

internal object StandardTextInputNoOp : Function0<Unit> {
  override fun invoke() {}
}

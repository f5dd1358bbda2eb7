/*
 * Shared value-change callback that ignores whatever text it receives.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

internal object StandardTextInputEmptyCallback : Function1<String, Unit> {
  override fun invoke(input: String) {}
}

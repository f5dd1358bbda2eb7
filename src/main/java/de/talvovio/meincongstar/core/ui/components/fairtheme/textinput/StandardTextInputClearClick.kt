/*
 * Click handler for a clear icon: when enabled, it focuses the field and passes an empty string to
 * the value-change callback.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

import androidx.compose.ui.focus.FocusRequester

internal class StandardTextInputClearClick(
  private val enabled: Boolean,
  private val focusRequester: FocusRequester,
  private val onValueChange: (String) -> Unit
) : Function0<Unit> {
  override fun invoke() {
    if (enabled) {
      focusRequester.requestFocus()
      onValueChange.invoke("")
    }
  }
}

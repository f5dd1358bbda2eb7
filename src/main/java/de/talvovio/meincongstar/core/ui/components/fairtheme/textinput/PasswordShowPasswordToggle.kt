/*
 * Click handler for a password show/hide toggle: when enabled, it focuses the field, flips the
 * shared visibility state and reports the new value to the callback.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.runtime.MutableState

internal class PasswordShowPasswordToggle(
  private val enabled: Boolean,
  private val focusRequester: FocusRequester,
  private val showPassword: MutableState<Boolean>,
  private val onShowPasswordToggled: (Boolean) -> Unit
) : Function0<Unit> {
  override fun invoke() {
    if (enabled) {
      focusRequester.requestFocus()
      showPassword.value = !showPassword.value
      onShowPasswordToggled.invoke(showPassword.value)
    }
  }
}

/*
 * Click handler for the biometric icon of a password input: when enabled, it moves focus to the
 * field and then runs the supplied callback.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.textinput

import androidx.compose.ui.focus.FocusRequester

internal class PasswordBiometricIconClick(
  private val enabled: Boolean,
  private val focusRequester: FocusRequester,
  private val onBiometricIconClicked: () -> Unit
) : Function0<Unit> {
  override fun invoke() {
    if (enabled) {
      focusRequester.requestFocus()
      onBiometricIconClicked.invoke()
    }
  }
}

/*
 * Dismiss callback for the login bottom sheet that sends a toggle action to the login event
 * handler.
 */
package de.talvovio.meincongstar.features.login

import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.TalvovioBottomSheetValue

internal class LoginBottomSheetHideAction(
    private val onEvent: Function1<LoginAction, Unit>
) : Function0<Unit> {

    override fun invoke() {
        val value = TalvovioBottomSheetValue.Hidden
        onEvent(LoginAction.OnToggleBottomSheet())
    }
}

package de.talvovio.meincongstar.features.login

import androidx.compose.runtime.b
import androidx.compose.ui.focus.i
import obfuscated.ChangedFlags
import obfuscated.LoginUiState

internal class LoginMainContentLambda(
    private val uiState: LoginUiState,
    private val onEvent: Function1<LoginAction, Unit>,
    private val userNameInputFocusRequester: i,
    private val passwordInputFocusRequester: i,
    private val loginButtonFocusRequester: i,
    private val passwordForgottenButtonFocusRequester: i,
    private val optionMenuButtonFocusRequester: i,
    private val changed: Int
) : Function2<b, Int, Unit> {

    /**
     * Repeats the LoginMainContent call with the same five focus requesters captured at creation.
     * Flags passed to invoke are ignored, and the stored changed mask is passed with bit 0 set.
     */
    override fun invoke(composer: b, flags: Int) {
        de.talvovio.meincongstar.features.login.LoginMainContent(
            uiState,
            onEvent,
            userNameInputFocusRequester,
            passwordInputFocusRequester,
            loginButtonFocusRequester,
            passwordForgottenButtonFocusRequester,
            optionMenuButtonFocusRequester,
            composer,
            ChangedFlags.update(changed or 1)
        )
    }
}

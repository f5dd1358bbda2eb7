/*
 * Renders the login form through LoginMainContent from a stored UI state, event handler and focus
 * requesters, so the call can be handed around as an object.
 */
package de.talvovio.meincongstar.features.login

import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import obfuscated.LoginUiState

internal class LoginMainContentLambda(
    private val uiState: LoginUiState,
    private val onEvent: Function1<LoginAction, Unit>,
    private val userNameInputFocusRequester: FocusRequester,
    private val passwordInputFocusRequester: FocusRequester,
    private val loginButtonFocusRequester: FocusRequester,
    private val passwordForgottenButtonFocusRequester: FocusRequester,
    private val optionMenuButtonFocusRequester: FocusRequester
) {

    /**
     * Repeats the LoginMainContent call with the same five focus requesters captured at creation.
     */
    @Composable
    operator fun invoke() {
        // The arguments are positional, so their order must match LoginMainContent's parameters;
        // swapping two FocusRequesters still compiles but attaches focus to the wrong control.
        LoginMainContent(
            uiState,
            onEvent,
            userNameInputFocusRequester,
            passwordInputFocusRequester,
            loginButtonFocusRequester,
            passwordForgottenButtonFocusRequester,
            optionMenuButtonFocusRequester
        )
    }
}

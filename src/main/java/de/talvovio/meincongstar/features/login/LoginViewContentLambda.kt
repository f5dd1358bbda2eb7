/*
 * Composes the whole login screen by applying the soft-input fix for the sheet and then stacking
 * the main login form and the bottom sheet in one Box. The sheet's background depends on the
 * current sheet page, and its dismiss callback is remembered for each event handler. Its content
 * is delegated to LoginBottomSheetLambda with the same state, handler, sheet state and scope, and
 * focus requesters let focus move between the form controls and the sheet.
 */
package de.talvovio.meincongstar.features.login

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.BottomSheet
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.TalvovioBottomSheetState
import kotlinx.coroutines.CoroutineScope
import obfuscated.FairTheme
import obfuscated.LoginTheme
import obfuscated.LoginUiState

internal class LoginViewContentLambda(
    private val sheetState: TalvovioBottomSheetState,
    private val uiState: LoginUiState,
    private val onEvent: Function1<LoginAction, Unit>,
    private val userNameInputFocusRequester: FocusRequester,
    private val passwordInputFocusRequester: FocusRequester,
    private val loginButtonFocusRequester: FocusRequester,
    private val passwordForgottenButtonFocusRequester: FocusRequester,
    private val optionMenuButtonFocusRequester: FocusRequester,
    private val bottomSheetFocusRequester: FocusRequester,
    private val scope: CoroutineScope
) {

    @Composable
    operator fun invoke() {
        // This takes the same sheet state that the BottomSheet below uses, so the soft-input
        // handling follows that sheet.
        FixSoftInputMode(
            sheetState = sheetState
        )
        val state = uiState
        val eventHandler = onEvent
        val bottomSheetState = sheetState
        val coroutineScope = scope
        // The Box layout node that hosts the main content and the bottom sheet
        Box(
            modifier = Modifier,
            contentAlignment = Alignment.TopStart
        ) {
            // It is drawn first in the Box, so the bottom sheet composed after it sits above it in
            // z-order.
            LoginMainContent(
                state,
                eventHandler,
                userNameInputFocusRequester,
                passwordInputFocusRequester,
                loginButtonFocusRequester,
                passwordForgottenButtonFocusRequester,
                optionMenuButtonFocusRequester
            )
            val backgroundColor: Color
            // The navigation menu page gets the login menu colour; every other page, including any
            // new enum value, uses the shared sheet background.
            if (state.bottomSheetLoginUIState.page == BottomSheetPage.NAVIGATION_MENU) {
                backgroundColor = LoginTheme.colors.menuBackground
            } else {
                backgroundColor = FairTheme.colors.sheetBackground
            }
            // LoginBottomSheetHideAction is rebuilt only when the event handler changes.
            // Otherwise the stored instance is reused across passes.
            val onDismissAction = remember(eventHandler) { LoginBottomSheetHideAction(eventHandler) }
            // bottomSheetFocusRequester is attached through the sheet's modifier so that focus can
            // be sent to the sheet.
            BottomSheet(
                sheetState = bottomSheetState,
                onDismiss = onDismissAction,
                modifier = Modifier.focusRequester(bottomSheetFocusRequester),
                bottomSheetBackgroundColor = backgroundColor,
                draggerColor = FairTheme.colors.sheetDragger,
                sheetContent = {
                    LoginBottomSheetLambda(state, eventHandler, bottomSheetState, coroutineScope)(this)
                }
            )
        }
    }
}

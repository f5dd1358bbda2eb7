/*
 * Wraps a BottomSheetContent call in an object that holds the login state, event handler, sheet
 * state and coroutine scope, so those four inputs are passed through unchanged each time it is
 * invoked.
 */
package de.talvovio.meincongstar.features.login

import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.TalvovioBottomSheetState
import kotlinx.coroutines.CoroutineScope
import obfuscated.LoginUiState

internal class BottomSheetContentLambda(
    private val uiState: LoginUiState,
    private val onEvent: Function1<LoginAction, Unit>,
    private val sheetState: TalvovioBottomSheetState,
    private val scope: CoroutineScope
) {

    /**
     * Re-runs BottomSheetContent with the values captured when this was built.
     */
    @Composable
    operator fun invoke() {
        BottomSheetContent(
            uiState,
            onEvent,
            sheetState,
            scope
        )
    }
}

/*
 * Supplies the login bottom sheet's content: it is invoked with the sheet's ColumnScope, but
 * BottomSheetContent receives only the captured login state, handler, sheet state and scope.
 */
package de.talvovio.meincongstar.features.login

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.TalvovioBottomSheetState
import kotlinx.coroutines.CoroutineScope
import obfuscated.LoginUiState

internal class LoginBottomSheetLambda(
    private val uiState: LoginUiState,
    private val onEvent: Function1<LoginAction, Unit>,
    private val sheetState: TalvovioBottomSheetState,
    private val scope: CoroutineScope
) {

    @Composable
    operator fun invoke(sheetScope: ColumnScope) {
        BottomSheetContent(
            uiState,
            onEvent,
            sheetState,
            scope
        )
    }
}

package de.talvovio.meincongstar.features.login

import androidx.compose.runtime.b
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.TalvovioBottomSheetState
import kotlinx.coroutines.CoroutineScope
import obfuscated.DropdownMenuScope
import obfuscated.LoginUiState

internal class LoginBottomSheetLambda(
    private val uiState: LoginUiState,
    private val onEvent: Function1<LoginAction, Unit>,
    private val sheetState: TalvovioBottomSheetState,
    private val scope: CoroutineScope
) : Function3<DropdownMenuScope, b, Int, Unit> {

    /**
     * sheetScope is never read. The sheet body is BottomSheetContent, with the state, handler,
     * sheet state and scope fixed when this lambda was built.
     */
    override fun invoke(sheetScope: DropdownMenuScope, composer: b, flags: Int) {
        if ((flags and 0x00000051) == 0x00000010 && composer.r()) {
            composer.u()
        } else {
            de.talvovio.meincongstar.features.login.BottomSheetContent(
                uiState,
                onEvent,
                sheetState,
                scope,
                composer,
                TalvovioBottomSheetState.changedMask shl 6 or 0x00001008
            )
        }
    }
}

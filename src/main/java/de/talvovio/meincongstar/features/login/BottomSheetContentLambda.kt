package de.talvovio.meincongstar.features.login

import androidx.compose.runtime.b
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.TalvovioBottomSheetState
import kotlinx.coroutines.CoroutineScope
import obfuscated.ChangedFlags
import obfuscated.LoginUiState

internal class BottomSheetContentLambda(
    private val uiState: LoginUiState,
    private val onEvent: Function1<LoginAction, Unit>,
    private val sheetState: TalvovioBottomSheetState,
    private val scope: CoroutineScope,
    private val changed: Int
) : Function2<b, Int, Unit> {

    /**
     * Re-runs BottomSheetContent with the values captured when this was built. The incoming flags
     * are ignored, and bit 0 of the stored changed mask is set before it is passed on.
     */
    override fun invoke(composer: b, flags: Int) {
        de.talvovio.meincongstar.features.login.BottomSheetContent(
            uiState,
            onEvent,
            sheetState,
            scope,
            composer,
            ChangedFlags.update(changed or 1)
        )
    }
}

/*
 * Handles a bottom sheet event by starting the sheet's hide in a coroutine on the given scope,
 * then forwarding the event directly on the caller's thread.
 */
package de.talvovio.meincongstar.core.ui.bottomnavigation

import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.TalvovioBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handles bottom sheet events: hides the sheet and forwards the event.
 */
private class SheetBottomEventHandler(
    private val scope: CoroutineScope,
    private val onBottomSheetEvent: (BottomSheetEvent) -> Unit,
    private val sheetState: TalvovioBottomSheetState
) : (BottomSheetEvent) -> Unit {
    override operator fun invoke(bottomSheetEvent: BottomSheetEvent) {
        scope.launch {
            sheetState.hide()
        }
        // Runs right after launch without waiting for hide to finish. Unlike
        // BottomBarEventHandler, the event may be handled while the sheet is still hiding.
        onBottomSheetEvent(bottomSheetEvent)
    }
}

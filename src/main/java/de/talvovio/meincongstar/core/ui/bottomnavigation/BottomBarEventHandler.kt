/*
 * Wraps a nav-menu click callback. Each click launches one coroutine on the given scope that first
 * forwards the event and then hides the bottom sheet.
 */
package de.talvovio.meincongstar.core.ui.bottomnavigation

import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.TalvovioBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class BottomBarEventHandler(
    private val scope: CoroutineScope,
    private val onBottomBarEvent: (BottomNavEvent) -> Unit,
    private val sheetState: TalvovioBottomSheetState
) : (BottomNavEvent.NavMenuItemClicked) -> Unit {
    override operator fun invoke(bottomBarEvent: BottomNavEvent.NavMenuItemClicked) {
        scope.launch {
            onBottomBarEvent(bottomBarEvent)
            // Runs only after onBottomBarEvent has returned, so the event is handled before the
            // sheet starts hiding.
            sheetState.hide()
        }
    }
}

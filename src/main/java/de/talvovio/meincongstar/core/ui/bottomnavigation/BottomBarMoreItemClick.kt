/*
 * Turns the more-item handling into a plain () -> Unit click callback. Each call launches
 * moreItemClicked on the given scope with the stored focus requester, event callback and sheet
 * state.
 */
package de.talvovio.meincongstar.core.ui.bottomnavigation

import androidx.compose.ui.focus.FocusRequester
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.TalvovioBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Handles clicks on the more item.
 */
private class BottomBarMoreItemClick(
    private val scope: CoroutineScope,
    private val bottomBarFocusRequester: FocusRequester,
    private val onBottomBarEvent: (BottomNavEvent) -> Unit,
    private val sheetState: TalvovioBottomSheetState
) : () -> Unit {
    override operator fun invoke() {
        // Launching lets the non-suspending click return at once. The work then lives in the scope
        // and stops if the scope is cancelled.
        scope.launch {
            moreItemClicked(
                bottomBarFocusRequester = bottomBarFocusRequester,
                onBottomBarEvent = onBottomBarEvent,
                sheetState = sheetState
            )
        }
    }
}

/*
 * Suspending callable that passes its stored focus requester, event callback and sheet state to
 * moreItemClicked. It must be invoked from a coroutine.
 */
package de.talvovio.meincongstar.core.ui.bottomnavigation

import androidx.compose.ui.focus.FocusRequester
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.TalvovioBottomSheetState

/**
 * Launched effect that runs the more item handling.
 */
internal class BottomBarFocusEffect(
    private val bottomBarFocusRequester: FocusRequester,
    private val onBottomBarEvent: (BottomNavEvent) -> Unit,
    private val sheetState: TalvovioBottomSheetState
) {
    /**
     * Suspends until moreItemClicked returns, so the calling coroutine waits for the whole
     * handling before it goes on.
     */
    suspend operator fun invoke() {
        moreItemClicked(
            bottomBarFocusRequester = bottomBarFocusRequester,
            onBottomBarEvent = onBottomBarEvent,
            sheetState = sheetState
        )
    }
}

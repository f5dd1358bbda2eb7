package de.talvovio.meincongstar.core.ui.bottomnavigation

import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.TalvovioBottomSheetState

/**
 * Launched effect that hides the bottom sheet.
 */
private class SheetHideEffect(
    private val sheetState: TalvovioBottomSheetState
) {
    suspend operator fun invoke() {
        // Runs in the caller's coroutine, which stays suspended until hide() returns.
        sheetState.hide()
    }
}

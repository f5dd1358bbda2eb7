/*
 * A suspending action that hides the bottom sheet, so it must be invoked from a coroutine.
 */
package de.talvovio.meincongstar.features.login

import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.TalvovioBottomSheetState

internal class OptionMenuItemSuspendAction(
    private val sheetState: TalvovioBottomSheetState
) {

    suspend operator fun invoke() {
        sheetState.hide()
    }
}

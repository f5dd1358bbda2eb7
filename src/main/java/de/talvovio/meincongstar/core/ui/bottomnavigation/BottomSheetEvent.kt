/*
 * Bottom sheet events: the sheet was dismissed, or an item's route was picked.
 */
package de.talvovio.meincongstar.core.ui.bottomnavigation

sealed class BottomSheetEvent {

    data object BottomSheetDismissed : BottomSheetEvent()

    data class SheetMenuItemClicked(val route: String) : BottomSheetEvent()
}

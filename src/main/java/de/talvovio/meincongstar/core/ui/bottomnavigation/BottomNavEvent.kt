/*
 * Bottom navigation events: a tapped item's route, or a request to show or hide the sheet.
 */
package de.talvovio.meincongstar.core.ui.bottomnavigation

sealed class BottomNavEvent {

    data class NavMenuItemClicked(val route: String) : BottomNavEvent()

    data class ShowBottomSheet(val shouldShow: Boolean) : BottomNavEvent()
}

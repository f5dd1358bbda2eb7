/*
 * Delivers a menu-item click to the event handler, then suspends while hiding the bottom sheet, so
 * the event always precedes the sheet closing.
 */
package de.talvovio.meincongstar.core.ui.bottomnavigation

import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.TalvovioBottomSheetState

internal class BottomNavigationViewEffect(
	private val bottomBarEvent: BottomNavEvent.NavMenuItemClicked,
	private val onBottomBarEvent: (BottomNavEvent) -> Unit,
	private val sheetState: TalvovioBottomSheetState,
) {
	internal suspend operator fun invoke() {
		onBottomBarEvent(bottomBarEvent)
		sheetState.hide()
	}
}

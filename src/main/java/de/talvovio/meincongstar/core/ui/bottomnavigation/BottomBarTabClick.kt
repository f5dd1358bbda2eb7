/*
 * Handles a tab tap: when the debouncer accepts the click, a regular tab emits a menu-item event
 * carrying its route and the more tab calls its own callback; rejected clicks do nothing.
 */
package de.talvovio.meincongstar.core.ui.bottomnavigation

import obfuscated.ClickDebouncer

internal class BottomBarTabClick(
	private val debouncer: ClickDebouncer,
	private val navItem: BottomTabItem,
	private val menuItemClicked: (BottomNavEvent.NavMenuItemClicked) -> Unit,
	private val moreItemClicked: () -> Unit,
) : () -> Unit {
	override fun invoke() {
		if (debouncer.isValidClick) {
			when (navItem) {
				is BottomTabItem.RegularTabItem -> menuItemClicked(BottomNavEvent.NavMenuItemClicked(navItem.route))
				is BottomTabItem.MoreTabItem -> moreItemClicked()
			}
		}
	}
}

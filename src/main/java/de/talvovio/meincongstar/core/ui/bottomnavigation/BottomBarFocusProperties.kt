package de.talvovio.meincongstar.core.ui.bottomnavigation

import androidx.compose.ui.focus.g
import androidx.compose.ui.focus.i

internal class BottomBarFocusProperties(
	private val index: Int,
	private val lastIndex: Int,
	private val bottomSheetExpanded: Boolean,
	private val bottomSheetFocusRequester: i,
	private val logoutButtonFocusRequester: i,
) : (g) -> Unit {
	// Focus targets depend on the tab position and on whether the bottom sheet is expanded
	override fun invoke(focusProperties: g) {
		// With one tab, index 0 is also lastIndex. This branch wins, so the sheet requester is
		// never set through j.
		if (index == 0) {
			focusProperties.h(i.c_3)
		} else if (index == lastIndex && bottomSheetExpanded) {
			focusProperties.j(bottomSheetFocusRequester)
		}

		// Every tab sets d, whatever its position.
		if (bottomSheetExpanded) {
			focusProperties.d(logoutButtonFocusRequester)
		} else {
			focusProperties.d(i.c_3)
		}
	}
}

package de.talvovio.meincongstar.core.ui.bottomnavigation

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

internal class BottomBarFocusProperties(
	private val index: Int,
	private val lastIndex: Int,
	private val bottomSheetExpanded: Boolean,
	private val bottomSheetFocusRequester: FocusRequester,
	private val logoutButtonFocusRequester: FocusRequester,
) : (FocusProperties) -> Unit {
	// Focus targets depend on the tab position and on whether the bottom sheet is expanded
	override fun invoke(focusProperties: FocusProperties) {
		// With one tab, index 0 is also lastIndex. This branch wins, so the sheet requester is
		// never set as next.
		if (index == 0) {
			focusProperties.previous = FocusRequester.Default
		} else if (index == lastIndex && bottomSheetExpanded) {
			focusProperties.next = bottomSheetFocusRequester
		}

		// Every tab sets up, whatever its position.
		if (bottomSheetExpanded) {
			focusProperties.up = logoutButtonFocusRequester
		} else {
			focusProperties.up = FocusRequester.Default
		}
	}
}

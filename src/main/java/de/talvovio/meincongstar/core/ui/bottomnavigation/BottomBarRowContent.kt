/*
 * Renders one BottomNavigationItem per tab from the UI state inside a caller's RowScope. For each
 * tab it picks a focus requester by position, builds a modifier chain with an optional test tag
 * and focus properties, and wires a debounced click handler that sends regular tabs and the more
 * tab to separate callbacks. Whether the bottom sheet is visible is read once per invocation and
 * feeds the focus rules of every tab.
 */
package de.talvovio.meincongstar.core.ui.bottomnavigation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.BottomNavigationItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource

import de.talvovio.meincongstar.core.ui.LocalDebouncer
import de.talvovio.meincongstar.core.ui.components.chainIf
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.TalvovioBottomSheetState

import obfuscated.FairTheme
import obfuscated.BottomBarUiState

internal class BottomBarRowContent(
	private val sheetState: TalvovioBottomSheetState,
	private val uiState: BottomBarUiState,
	private val addTestTags: Boolean,
	private val bottomSheetFocusRequester: FocusRequester,
	private val logoutButtonFocusRequester: FocusRequester,
	private val menuItemClicked: (BottomNavEvent.NavMenuItemClicked) -> Unit,
	private val moreItemClicked: () -> Unit,
) {
	@Composable
	operator fun invoke(rowScope: RowScope) {
			val bottomSheetExpanded = sheetState.isVisible
			val lastIndex = uiState.tabs.lastIndex
			uiState.tabs.forEachIndexed { index, navItem ->
				val focusRequester = when (index) {
					// With one tab, index 0 equals lastIndex and the 0 branch wins, so that tab
					// gets only the start requester.
					0 -> FocusRequester.BottomNavigationStart
					lastIndex -> FocusRequester.BottomNavigationEnd
					else -> FocusRequester.Default
				}
				val screenName = stringResource(navItem.text)
				val selected = navItem.isSelected
				val testTag = "test tag tab ".plus(screenName)
				val debouncer = LocalDebouncer.current
				// Remembered per tag, so the factory is reused until the screen name changes.
				val testTagFactory = remember(testTag) { BottomBarTabTestTag(testTag) }
				val tabModifier = Modifier.chainIf(testTagFactory, addTestTags).focusRequester(focusRequester)
				// Keyed on all five inputs, so a change in sheet visibility rebuilds the focus
				// rules for every tab.
				val focusProperties = remember(index, lastIndex, bottomSheetExpanded, bottomSheetFocusRequester, logoutButtonFocusRequester) {
					BottomBarFocusProperties(
						index,
						lastIndex,
						bottomSheetExpanded,
						bottomSheetFocusRequester,
						logoutButtonFocusRequester,
					)
				}
				val itemModifier = tabModifier.focusProperties(focusProperties)
				val colors = FairTheme.colors
				// Clicks pass through the shared debouncer before reaching either callback.
				val onClick = BottomBarTabClick(debouncer, navItem, menuItemClicked, moreItemClicked)
				with(rowScope) {
					BottomNavigationItem(
						selected = selected,
						onClick = onClick,
						icon = { BottomBarTabIcon(addTestTags, screenName, navItem)() },
						modifier = itemModifier,
						label = { BottomBarTabLabel(screenName, selected, addTestTags)() },
						selectedContentColor = colors.navigationSelected,
						unselectedContentColor = colors.navigationUnselected,
					)
				}
			}
	}
}

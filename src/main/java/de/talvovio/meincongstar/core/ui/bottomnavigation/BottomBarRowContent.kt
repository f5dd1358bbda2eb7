package de.talvovio.meincongstar.core.ui.bottomnavigation

import androidx.compose.material.BottomNavigationKt
import androidx.compose.runtime.b
import androidx.compose.ui.c
import androidx.compose.ui.focus.g
import androidx.compose.ui.focus.h
import androidx.compose.ui.focus.i
import androidx.compose.ui.focus.j

import de.talvovio.meincongstar.core.ui.LocalDebouncer
import de.talvovio.meincongstar.core.ui.components.chainIf
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.TalvovioBottomSheetState

import obfuscated.FairTheme
import obfuscated.BottomBarUiState
import obfuscated.ClickDebouncer
import obfuscated.ComposableLambdas
import obfuscated.RowScope
import obfuscated.StringResources

internal class BottomBarRowContent(
	private val sheetState: TalvovioBottomSheetState,
	private val uiState: BottomBarUiState,
	private val addTestTags: Boolean,
	private val bottomSheetFocusRequester: i,
	private val logoutButtonFocusRequester: i,
	private val menuItemClicked: (BottomNavEvent.NavMenuItemClicked) -> Unit,
	private val moreItemClicked: () -> Unit,
) : (RowScope, b, Int) -> Unit {
	@Suppress("UNCHECKED_CAST")
	override operator fun invoke(rowScope: RowScope, composer: b, intValue: Int) {
		var changed = intValue
		if ((intValue and 14) == 0) {
			changed = intValue or if (composer.J(rowScope)) 4 else 2
		}
		if ((changed and 91) != 18 || !composer.r()) {
			// This is read once per pass, so every tab's focus properties see the same sheet
			// state.
			val bottomSheetExpanded = sheetState.isVisible
			// With no tabs this is -1, so the loop runs zero times and nothing is emitted.
			val lastIndex = uiState.tabs.lastIndex
			uiState.tabs.forEachIndexed { index, navItem ->
				val focusRequester = when (index) {
					// With a single tab, index 0 also equals lastIndex. The first branch wins, so
					// only BottomNavigationStart is attached and BottomNavigationEnd is unused.
					0 -> i.b.BottomNavigationStart
					lastIndex -> i.b.BottomNavigationEnd
					else -> i.c_3
				}
				val screenName = StringResources.stringResource(navItem.text, composer)
				val selected = navItem.isSelected
				// Built from the localized name, e.g. "test tag tab Start". The tag therefore
				// changes with the language.
				val testTag = "test tag tab ".plus(screenName)
				val debouncer = composer.A(LocalDebouncer) as ClickDebouncer
				composer.K(287329084)
				val testTagChanged = composer.J(testTag)
				var testTagFactory = composer.f()
				// The tag factory is reused across passes until testTag changes.
				if (testTagChanged || testTagFactory === b.a.b) {
					testTagFactory = BottomBarTabTestTag(testTag)
					composer.C(testTagFactory)
				}
				composer.B()
				val tabModifier = j.a(c.a_4.chainIf(testTagFactory as () -> c, addTestTags), focusRequester)
				composer.K(287329263)
				// A change in any of the five inputs rebuilds the focus properties. Otherwise the
				// stored instance is reused, so a change in sheet visibility takes effect here.
				val focusChanged = composer.h(index) or composer.h(lastIndex) or composer.c(bottomSheetExpanded) or composer.J(bottomSheetFocusRequester) or composer.J(logoutButtonFocusRequester)
				var focusProperties = composer.f()
				if (focusChanged || focusProperties === b.a.b) {
					focusProperties = BottomBarFocusProperties(
						index,
						lastIndex,
						bottomSheetExpanded,
						bottomSheetFocusRequester,
						logoutButtonFocusRequester,
					)
					composer.C(focusProperties)
				}
				composer.B()
				val itemModifier = h.a(tabModifier, focusProperties as (g) -> Unit)
				val colors = FairTheme.colors
				// A new onClick is built on every pass, unlike the cached tag and focus objects.
				val onClick = BottomBarTabClick(debouncer, navItem, menuItemClicked, moreItemClicked)
				val icon = ComposableLambdas.composableLambda(1604851738, BottomBarTabIcon(addTestTags, screenName, navItem), composer)
				val label = ComposableLambdas.composableLambda(38106935, BottomBarTabLabel(screenName, selected, addTestTags), composer)
				// (changed and 14) passes on the rowScope change bits recorded at the top.
				BottomNavigationKt.c(
					rowScope,
					selected,
					onClick,
					icon,
					itemModifier,
					false,
					label,
					false,
					null,
					colors.navigationSelected,
					colors.navigationUnselected,
					composer,
					0x30180c00 or (changed and 14),
					6,
					208,
				)
			}
		} else {
			composer.u()
		}
	}
}

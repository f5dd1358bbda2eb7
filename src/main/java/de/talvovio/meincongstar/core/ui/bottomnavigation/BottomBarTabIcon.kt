/*
 * Draws a tab's icon at the theme's icon size, choosing the selected or unselected drawable from
 * the item's own selection flag. Its content description is "Navigation zu " followed by the
 * screen name, and a test tag is chained only when test tags are enabled, with the tag factory
 * remembered per screen name.
 */
package de.talvovio.meincongstar.core.ui.bottomnavigation

import androidx.compose.material.Icon
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource

import de.talvovio.meincongstar.core.ui.components.chainIf

import obfuscated.FairTheme

internal class BottomBarTabIcon(
	private val addTestTags: Boolean,
	private val screenName: String,
	private val navItem: BottomTabItem,
) {
	@Composable
	operator fun invoke() {
			val iconModifier = Modifier.size(FairTheme.spacing.iconSize)
			val testTagFactory = remember(screenName) { BottomBarTabIconTestTag(screenName) }
			val modifier = iconModifier.chainIf(testTagFactory, addTestTags)
			Icon(
				painterResource(if (navItem.isSelected) navItem.selectedIcon else navItem.unselectedIcon),
				"Navigation zu ".plus(screenName),
				modifier,
			)
	}
}

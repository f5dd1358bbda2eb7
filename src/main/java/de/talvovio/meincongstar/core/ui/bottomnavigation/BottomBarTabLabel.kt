/*
 * Shows a tab's screen name as a single-line label that ends in an ellipsis when too long, using
 * the theme's selected or regular tab label style. A test tag modifier is added only when
 * addTestTags is true, with its factory remembered per screen name.
 */
package de.talvovio.meincongstar.core.ui.bottomnavigation

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow

import de.talvovio.meincongstar.core.ui.components.chainIf

import obfuscated.FairTheme

internal class BottomBarTabLabel(
	private val screenName: String,
	private val selected: Boolean,
	private val addTestTags: Boolean,
) {
	@Composable
	operator fun invoke() {
			val style = if (selected) FairTheme.typography.tabLabelSelected else FairTheme.typography.tabLabel
			val overflow = TextOverflow.Ellipsis
			val testTagFactory = remember(screenName) { BottomBarTabLabelTestTag(screenName) }
			val modifier = Modifier.chainIf(testTagFactory, addTestTags)
			Text(
				screenName,
				modifier,
				overflow = overflow,
				maxLines = 1,
				style = style,
			)
	}
}

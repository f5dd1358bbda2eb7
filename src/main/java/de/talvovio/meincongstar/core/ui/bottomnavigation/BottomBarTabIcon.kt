package de.talvovio.meincongstar.core.ui.bottomnavigation

import androidx.compose.material.IconKt
import androidx.compose.foundation.layout.o
import androidx.compose.runtime.b
import androidx.compose.ui.c

import de.talvovio.meincongstar.core.ui.components.chainIf

import obfuscated.FairTheme
import obfuscated.PainterResources

internal class BottomBarTabIcon(
	private val addTestTags: Boolean,
	private val screenName: String,
	private val navItem: BottomTabItem,
) : (b, Int) -> Unit {
	override operator fun invoke(composer: b, intValue: Int) {
		if ((intValue and 11) != 2 || !composer.r()) {
			val iconModifier = o.k(c.a_4, FairTheme.spacing.iconSize)
			composer.K(-542498527)
			// The tag factory is rebuilt only when screenName changes or nothing has been stored
			// yet. Otherwise the stored instance is reused.
			val screenNameChanged = composer.J(screenName)
			var testTagFactory = composer.f()
			if (screenNameChanged || testTagFactory === b.a.b) {
				testTagFactory = BottomBarTabIconTestTag(screenName)
				composer.C(testTagFactory)
			}
			composer.B()
			@Suppress("UNCHECKED_CAST")
			val modifier = iconModifier.chainIf(testTagFactory as () -> c, addTestTags)
			// The icon follows isSelected. The content description is "Navigation zu " plus the
			// screen name, e.g. "Navigation zu Start".
			IconKt.a(
				PainterResources.painterResource(if (navItem.isSelected) navItem.selectedIcon else navItem.unselectedIcon, composer, 0),
				"Navigation zu ".plus(screenName),
				modifier,
				0L,
				composer,
				8,
				8,
			)
		} else {
			composer.u()
		}
	}
}

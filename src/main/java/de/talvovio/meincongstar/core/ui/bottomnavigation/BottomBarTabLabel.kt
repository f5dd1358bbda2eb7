package de.talvovio.meincongstar.core.ui.bottomnavigation

import androidx.compose.material.TextKt
import androidx.compose.runtime.b
import androidx.compose.ui.c

import de.talvovio.meincongstar.core.ui.components.chainIf

import obfuscated.FairTheme
import obfuscated.TextDefaults

internal class BottomBarTabLabel(
	private val screenName: String,
	private val selected: Boolean,
	private val addTestTags: Boolean,
) : (b, Int) -> Unit {
	override operator fun invoke(composer: b, intValue: Int) {
		if ((intValue and 11) != 2 || !composer.r()) {
			// Selected tabs use tabLabelSelected and all others use tabLabel, so the two styles
			// differ only by selection.
			val style = if (selected) FairTheme.typography.tabLabelSelected else FairTheme.typography.tabLabel
			val overflow = TextDefaults.overflow
			composer.K(-542497713)
			// A new tag factory is created only when screenName changes or no value is stored yet.
			// Otherwise the cached one is kept.
			val screenNameChanged = composer.J(screenName)
			var testTagFactory = composer.f()
			if (screenNameChanged || testTagFactory === b.a.b) {
				testTagFactory = BottomBarTabLabelTestTag(screenName)
				composer.C(testTagFactory)
			}
			composer.B()
			@Suppress("UNCHECKED_CAST")
			val modifier = c.a_4.chainIf(testTagFactory as () -> c, addTestTags)
			TextKt.b(
				screenName,
				modifier,
				0L,
				0L,
				null,
				null,
				null,
				0L,
				null,
				null,
				0L,
				overflow,
				false,
				1,
				0,
				null,
				style,
				composer,
				0,
				3120,
				55292,
			)
		} else {
			composer.u()
		}
	}
}

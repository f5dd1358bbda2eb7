package de.talvovio.meincongstar.core.ui.bottomnavigation

import androidx.compose.ui.c
import androidx.compose.ui.platform.o

/**
 * The tag is the prefix plus the screen name, e.g. "test tag tab label Start".
 */
internal class BottomBarTabLabelTestTag(
	private val screenName: String,
) : () -> c {
	override fun invoke(): c = o.b(c.a_4, "test tag tab label ".plus(screenName))
}

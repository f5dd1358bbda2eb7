package de.talvovio.meincongstar.core.ui.bottomnavigation

import androidx.compose.ui.c
import androidx.compose.ui.platform.o

/**
 * Each tab supplies its own tag string, so every tab gets its own modifier.
 */
internal class BottomBarTabTestTag(
	private val testTag: String,
) : () -> c {
	override fun invoke(): c = o.b(c.a_4, testTag)
}

package de.talvovio.meincongstar.core.ui.bottomnavigation

import androidx.compose.ui.c
import androidx.compose.ui.platform.o

/**
 * The tag text is a fixed literal, so tests can match it exactly.
 */
internal object BottomBarTestTag : () -> c {
	override fun invoke(): c = o.b(c.a_4, "test tag bottom bar")
}

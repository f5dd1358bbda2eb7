package de.talvovio.meincongstar.core.ui.bottomnavigation

import androidx.compose.ui.focus.i

/**
 * Every invocation returns a new i, so no instance is shared between calls.
 */
internal object BottomNavigationStartFocusRequesterFactory : () -> i {
	override fun invoke(): i = i()
}

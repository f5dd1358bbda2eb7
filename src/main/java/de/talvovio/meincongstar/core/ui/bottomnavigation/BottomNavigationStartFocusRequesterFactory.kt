package de.talvovio.meincongstar.core.ui.bottomnavigation

import androidx.compose.ui.focus.FocusRequester

/**
 * Every invocation returns a new FocusRequester, so no instance is shared between calls.
 */
internal object BottomNavigationStartFocusRequesterFactory : () -> FocusRequester {
	override fun invoke(): FocusRequester = FocusRequester()
}

package de.talvovio.meincongstar.core.ui.bottomnavigation

import obfuscated.SemanticsScope

/**
 * Both calls run on every invocation, in this order, and the second always passes 1.0f.
 */
internal object BottomBarSemantics : (SemanticsScope) -> Unit {
	override fun invoke(scope: SemanticsScope) {
		androidx.compose.ui.semantics.a.l(scope)
		androidx.compose.ui.semantics.a.m(scope, 1.0f)
	}
}

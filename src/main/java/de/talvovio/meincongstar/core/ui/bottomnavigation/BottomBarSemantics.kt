/*
 * Marks the bar node as an accessibility heading with traversal index 1, so screen readers visit
 * it after lower-indexed siblings.
 */
package de.talvovio.meincongstar.core.ui.bottomnavigation

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.traversalIndex

internal object BottomBarSemantics : (SemanticsPropertyReceiver) -> Unit {
	override fun invoke(scope: SemanticsPropertyReceiver) {
		scope.heading()
		scope.traversalIndex = 1.0f
	}
}

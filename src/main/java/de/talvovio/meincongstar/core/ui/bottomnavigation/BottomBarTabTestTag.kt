/*
 * Wraps a precomputed tag string into a test tag modifier, adding no prefix of its own.
 */
package de.talvovio.meincongstar.core.ui.bottomnavigation

import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

internal class BottomBarTabTestTag(
	private val testTag: String,
) : () -> Modifier {
	override fun invoke(): Modifier = Modifier.testTag(testTag)
}

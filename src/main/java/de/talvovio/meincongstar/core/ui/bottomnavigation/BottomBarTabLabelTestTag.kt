/*
 * Builds the test tag modifier for a tab label; for screen name Home the tag is "test tag tab
 * label Home".
 */
package de.talvovio.meincongstar.core.ui.bottomnavigation

import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

internal class BottomBarTabLabelTestTag(
	private val screenName: String,
) : () -> Modifier {
	override fun invoke(): Modifier = Modifier.testTag("test tag tab label ".plus(screenName))
}

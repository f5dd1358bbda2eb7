/*
 * Supplies the fixed test tag "test tag bottom bar" for the bar itself.
 */
package de.talvovio.meincongstar.core.ui.bottomnavigation

import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

internal object BottomBarTestTag : () -> Modifier {
	override fun invoke(): Modifier = Modifier.testTag("test tag bottom bar")
}

/*
 * Draws a row of a body1 hint text, with an optional outlined info icon before it, and centres the
 * two vertically.
 */
package de.talvovio.meincongstar.core.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/** A hint text, with an info icon before it when [showIcon]; [textTag] tags the text. */
@Composable
fun IconTextView(
    modifier: Modifier = Modifier,
    text: String,
    textTag: String = "",
    showIcon: Boolean = true,
) {
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        if (showIcon) {
            // The icon has no content description, so it is skipped by screen readers. Its 8 dp
            // end padding is the only gap to the text, so without the icon the text starts at the
            // row's edge.
            Icon(Icons.Outlined.Info, contentDescription = null, modifier = Modifier.padding(end = 8.dp))
        }
        // The text always gets a test tag; with the default textTag that tag is the empty string.
        Text(text, modifier = Modifier.testTag(textTag), style = MaterialTheme.typography.body1)
    }
}

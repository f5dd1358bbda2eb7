/*
 * Lays out one bullet-list entry as a row: a bullet graphic, then the text, separated by the
 * theme's icon-to-text gap and aligned at their tops.
 */
package de.talvovio.meincongstar.core.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import obfuscated.FairTheme

/**
 * One item of a bullet list: the bullet, then [text]; [index] numbers the test tags.
 */
@Composable
fun BulletListItemView(
    text: String,
    index: Int,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = FairTheme.typography.body,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(FairTheme.spacing.iconTextSpacing),
        verticalAlignment = Alignment.Top,
    ) {
        // The bullet has no content description, so only the text is read aloud. Its top padding
        // of the theme's xxs spacing moves it down from the row's top edge. It shares the index
        // with the text's tag, so index 2 gives the tags "bullet 2" and "bullet text 2".
        Bullet(contentDescription = null, testTag = "bullet $index", modifier = Modifier.padding(top = FairTheme.spacing.xxs))
        Text(text = text, modifier = Modifier.testTag("bullet text $index"), style = textStyle)
    }
}

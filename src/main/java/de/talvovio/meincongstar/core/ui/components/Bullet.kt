/*
 * Draws the bullet drawable as an image that carries the given test tag and can be tinted with a
 * colour.
 */
package de.talvovio.meincongstar.core.ui.components

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import de.talvovio.penny.R

@Composable
fun Bullet(
    contentDescription: String?,
    testTag: String,
    modifier: Modifier = Modifier,
    color: Color? = null,
) {
    // A null color leaves colorFilter null, so the drawable keeps its own colours; any other value
    // tints the whole image with that colour.
    Image(
        painter = painterResource(id = R.drawable.ic_fair_bullet),
        contentDescription = contentDescription,
        modifier = modifier.testTag(testTag),
        colorFilter = color?.let { ColorFilter.tint(it) },
    )
}

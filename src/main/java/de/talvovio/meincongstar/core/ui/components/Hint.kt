/*
 * Shows a hint as one bullet row, with a tinted icon beside a single HTML-capable text, both laid
 * out by BulletLayout. One color is resolved first and applied to both the text style and the icon
 * tint, so the two always match. Optional test tags are set on the text node and the icon node
 * separately.
 */
package de.talvovio.meincongstar.core.ui.components

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import de.talvovio.penny.R
import kotlinx.collections.immutable.persistentListOf
import obfuscated.ClientHtmlText
import obfuscated.FairTheme
import obfuscated.TestTags

/**
 * When foregroundColor is given, it overrides isActive. Otherwise isActive only chooses between
 * the theme's active and inactive foreground colors.
 */
@Composable
fun Hint(
    hint: String,
    modifier: Modifier = Modifier,
    testTags: TestTags? = null,
    isActive: Boolean = true,
    foregroundColor: Color? = null,
    @DrawableRes imageResourceId: Int = R.drawable.fair_info_circle_outlined,
    textStyle: TextStyle = FairTheme.typography.body,
) {
    // Text and icon share the same color
    val color = foregroundColor
        ?: if (isActive) FairTheme.colors.foregroundActive else FairTheme.colors.foregroundInactive
    // The texts list holds exactly one entry, and padding sets the gap between bullet and text.
    // The icon is a square of the large spacing size and is tinted through a color filter, so any
    // drawable passed in shows the resolved color.
    BulletLayout(
        texts = persistentListOf(
            ClientHtmlText(
                hint,
                textStyle.copy(color = color),
                Modifier
                    .testTag(testTags?.text ?: "")
                    .fillMaxWidth(),
                true,
            )
        ),
        padding = FairTheme.dimensions.spacingMedium,
        modifier = modifier,
        bullet = {
            Image(
                painter = painterResource(imageResourceId),
                contentDescription = stringResource(R.string.content_description_info_symbol),
                modifier = Modifier
                    .size(FairTheme.dimensions.spacingLarge)
                    .testTag(testTags?.icon ?: ""),
                colorFilter = ColorFilter.tint(color),
            )
        }
    )
}

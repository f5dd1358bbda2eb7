/*
 * Draws a product-change headline in the theme's h4 style with the given text colour and test tag.
 * A feature flag chooses between a rounded-corner headline, which also uses backgroundColor, and a
 * plain Text.
 */
package de.talvovio.meincongstar.features.productchange

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import de.talvovio.meincongstar.core.ui.components.RoundedCornerHeadline
import obfuscated.FeatureFlags
import obfuscated.MainTheme as MeinTalvovioTheme
import obfuscated.ProductChangeColors

@Composable
fun ProductChangeHeadline(
    name: String,
    testTag: String,
    backgroundColor: Color = ProductChangeColors.defaultBackground,
    textColor: Color = ProductChangeColors.defaultText,
) {
    if (FeatureFlags.useRoundedCornerHeadline()) {
        RoundedCornerHeadline(
            modifier = Modifier.testTag(testTag),
            text = name,
            style = MeinTalvovioTheme.typography.h4.copy(color = textColor),
            backgroundColor = backgroundColor
        )
    } else {
        // This branch ignores backgroundColor, so callers passing a custom background see no
        // effect while the flag is off.
        Text(
            modifier = Modifier.testTag(testTag),
            text = name,
            style = MeinTalvovioTheme.typography.h4.copy(color = textColor)
        )
    }
}

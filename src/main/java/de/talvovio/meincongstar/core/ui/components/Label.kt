/*
 * Provides three small pill-style labels that share the theme's label typography. Each applies
 * clip, then background, then inner padding, so the colored shape includes the padding.
 * PromotionLabel wraps its text in a Box that adds end spacing and raises it above siblings.
 * SpecificationLabel draws the pill directly and exposes its text as the content description.
 * PartnerCardLabel is a fixed-height column holding one ellipsized line from a string resource.
 */
package de.talvovio.meincongstar.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.zIndex
import de.talvovio.meincongstar.core.ui.components.fairtheme.TextWithoutVerticalPadding
import de.talvovio.penny.R
import obfuscated.FairTheme
import obfuscated.TextDefaults

/**
 * Colors and shape default to the theme's promotion-label values but can be overridden per call.
 */
@Composable
fun PromotionLabel(
    text: String,
    modifier: Modifier = Modifier,
    testTag: String = "promotion label text",
    textColor: Color = TextDefaults.promotionLabel.text,
    backgroundColor: Color = TextDefaults.promotionLabel.background,
    shape: RoundedCornerShape = RoundedCornerShape(FairTheme.dimensions.radiusLarge),
) {
    // Drawn above neighbouring content
    Box(
        modifier = modifier
            .padding(end = FairTheme.dimensions.spacingLarge)
            .zIndex(1f)
    ) {
        // Clip comes before background, so the fill follows the rounded shape. Padding comes
        // after, so it sits inside the fill. Swapping background and padding would shrink the
        // colored area to the bare text.
        TextWithoutVerticalPadding(
            text = text,
            style = FairTheme.typography.label.copy(color = textColor),
            modifier = Modifier
                .testTag(testTag)
                .clip(shape)
                .background(backgroundColor)
                .padding(
                    horizontal = FairTheme.dimensions.spacingMedium,
                    vertical = FairTheme.dimensions.spacingXSmall
                )
        )
    }
}

/**
 * The test tag is the prefix joined by a space to a fixed suffix, which lets several labels on one
 * screen carry distinct tags.
 */
@Composable
fun SpecificationLabel(
    text: String,
    testTagPrefix: String = "",
) {
    TextWithoutVerticalPadding(
        text = text,
        style = FairTheme.typography.label.copy(color = TextDefaults.specificationLabel.text),
        modifier = Modifier
            .testTag("$testTagPrefix specification label text")
            .clip(RoundedCornerShape(FairTheme.dimensions.radiusSmall))
            .background(TextDefaults.specificationLabel.background)
            .padding(
                horizontal = FairTheme.dimensions.spacingMedium,
                vertical = FairTheme.dimensions.spacingXSmall
            ),
        contentDescription = text
    )
}

@Composable
fun PartnerCardLabel(
    modifier: Modifier = Modifier,
    testTag: String = "",
) {
    // Start padding is applied before the background, so it stays outside the pill. Merging
    // descendant semantics makes accessibility read the whole label as one node.
    Column(
        modifier
            .padding(start = FairTheme.dimensions.spacingMedium)
            .semantics(mergeDescendants = true) {}
            .height(FairTheme.dimensions.labelHeight)
            .clip(RoundedCornerShape(FairTheme.shapes.cornerRadius))
            .background(TextDefaults.partnerCardLabel.background)
    ) {
        // The weight lets the text fill the column's fixed height. With one line and ellipsis,
        // long text is cut off instead of growing the label. There is no bottom padding.
        Text(
            text = stringResource(id = R.string.current_product_partner_card_hint),
            modifier = Modifier
                .testTag(testTag)
                .weight(1f, true)
                .padding(
                    start = FairTheme.dimensions.spacingMedium,
                    top = FairTheme.dimensions.spacingSmall,
                    end = FairTheme.dimensions.spacingMedium
                ),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = FairTheme.typography.label.copy(color = TextDefaults.partnerCardLabel.text)
        )
    }
}

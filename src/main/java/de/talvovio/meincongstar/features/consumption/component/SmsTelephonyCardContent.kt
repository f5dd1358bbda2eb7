/*
 * Builds the parts of an SMS or telephony card: the header with the click action's icon, the row
 * with the amount and its unit, and the subtitle aligned to the end. Every test tag starts with
 * the card type's name in lower case and ends with testTagSuffix. For example, a type named SMS
 * with suffix 0 tags its value "sms card value 0".
 */
package de.talvovio.meincongstar.features.consumption.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import de.talvovio.meincongstar.core.ui.components.fairtheme.TextWithoutVerticalPadding
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.cardTitleWithIcon
import obfuscated.ClickAction
import obfuscated.FairTheme
import obfuscated.SmsTelephonyCardData

/** The title of an SMS or telephony card, with the arrow of its click action at the end. */
@Composable
fun SmsTelephonyCardHeader(
    title: String,
    type: SmsTelephonyCardType,
    testTagSuffix: String,
    onClick: ClickAction?,
    modifier: Modifier = Modifier,
) {
    // Without a click action the icon slot gets an empty composable, so only the title shows.
    cardTitleWithIcon(
        text = title,
        textTestTag = "${type.name.lowercase()} card title $testTagSuffix",
        modifier = modifier,
        icon = onClick?.icon ?: {},
    )
}

/** The amount left (or the flat rate's word) and its unit; a flat rate has no unit. */
@Composable
fun SmsTelephonyCardValues(
    basePackage: String,
    unit: String,
    type: SmsTelephonyCardType,
    testTagSuffix: String,
    isUnlimited: Boolean,
) {
    // Worked out once and shared by the value tag and the unit tag.
    val prefix = type.name.lowercase()
    // Top alignment keeps the unit level with the top of the larger value text.
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        TextWithoutVerticalPadding(
            text = basePackage,
            style = FairTheme.typography.valueText.copy(color = FairTheme.colors.textColor),
            modifier = Modifier.testTag("$prefix card value $testTagSuffix"),
        )
        // The unit is left out for a flat rate or an empty unit; for example, isUnlimited with
        // unit "min" shows only basePackage.
        if (!isUnlimited && unit.isNotEmpty()) {
            // The start padding keeps the unit a small gap away from the value.
            TextWithoutVerticalPadding(
                text = unit,
                style = FairTheme.typography.unitText.copy(color = FairTheme.colors.activeText),
                modifier = Modifier
                    .testTag("$prefix card unit $testTagSuffix")
                    .padding(start = FairTheme.dimensions.spacingSmall),
            )
        }
    }
}

/** The line beside the amount, e.g. what it is out of. */
@Composable
fun SmsTelephonyCardSubtitle(card: SmsTelephonyCardData, testTagSuffix: String) {
    // Here the tag's type comes from the card data itself, not from a separate parameter.
    Text(
        text = card.subtitle,
        textAlign = TextAlign.End,
        style = FairTheme.typography.bodySmall.copy(color = FairTheme.colors.textSecondary),
        modifier = Modifier.testTag("${card.type.name.lowercase()} card subtitle $testTagSuffix"),
    )
}

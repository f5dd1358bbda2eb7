package de.talvovio.meincongstar.core.ui.components.fairtheme.card

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.invisibleToUser
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

import obfuscated.FairTheme

/**
 * The error text of a card: a [title] and a [subTitle], each left out when null (with both null
 * the column is still emitted, just empty).
 */
@Composable
fun cardError(
    title: String?,
    subTitle: String?,
    testTagTitle: String,
    testTagSubTitle: String,
    modifier: Modifier = Modifier,
    isActive: Boolean = true,
    highlightTitle: Boolean = false,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(FairTheme.dimensions.spacing),
        horizontalAlignment = Alignment.Start,
    ) {
        if (title != null) {
            // highlightTitle wins over isActive for the title colour. The subtitle below only
            // looks at isActive.
            val textColor = when {
                highlightTitle -> FairTheme.colors.highlight
                isActive -> FairTheme.colors.activeText
                else -> FairTheme.colors.inactiveText
            }
            Text(
                title,
                Modifier.testTag(testTagTitle),
                style = FairTheme.typography.titleStyle.copy(color = textColor),
            )
        }
        if (subTitle != null) {
            val textColor = if (isActive) FairTheme.colors.activeText else FairTheme.colors.inactiveText
            Text(
                subTitle,
                Modifier.testTag(testTagSubTitle),
                style = FairTheme.typography.subtitleStyle.copy(color = textColor),
            )
        }
    }
}

@Composable
fun cardRowWithLabelId(
    labelId: Int,
    testTag: String,
    modifier: Modifier = Modifier,
    value: AnnotatedString? = null,
    textColor: Color = FairTheme.colors.activeText,
    valueContentDescription: String? = null,
    tweakLeftColumWeight: Float = 0.4f,
) {
    cardRow(
        stringResource(labelId),
        testTag,
        modifier,
        value,
        textColor,
        valueContentDescription,
        tweakLeftColumWeight,
    )
}

/**
 * A label and its value side by side. With a null [value] nothing is emitted for the row, not
 * even the label.
 */
@Composable
fun cardRow(
    label: String,
    testTag: String,
    modifier: Modifier = Modifier,
    value: AnnotatedString? = null,
    textColor: Color = FairTheme.colors.activeText,
    valueContentDescription: String? = null,
    tweakLeftColumWeight: Float = 0.4f,
) {
    if (value == null) return
    Row(
        modifier = modifier
            .fillMaxWidth()
            .semantics(mergeDescendants = true) {
                // Label and description are joined with one space, so "Data" and "5 GB" become
                // "Data 5 GB". A null or empty description sets nothing.
                if (!valueContentDescription.isNullOrEmpty()) {
                    contentDescription = "$label $valueContentDescription"
                }
            },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The label takes the weight and the value the rest of the width left after the gap. The
        // tags are testTag plus " label" or " value".
        Text(
            label,
            Modifier
                .weight(tweakLeftColumWeight, true)
                .wrapContentHeight(Alignment.CenterVertically)
                .testTag("$testTag label"),
            overflow = TextOverflow.Ellipsis,
            style = FairTheme.typography.rowStyle.copy(color = textColor),
        )
        Spacer(Modifier.width(FairTheme.dimensions.gap))
        Text(
            value,
            Modifier
                .weight(1 - tweakLeftColumWeight, true)
                .wrapContentHeight(Alignment.CenterVertically)
                .testTag("$testTag value"),
            textAlign = TextAlign.End,
            overflow = TextOverflow.Ellipsis,
            style = FairTheme.typography.rowStyle.copy(color = textColor),
        )
    }
}

@Composable
fun cardTitleWithResId(
    textResourceId: Int,
    textTestTag: String,
    imageTestTag: String,
    modifier: Modifier = Modifier,
    iconResId: Int? = null,
) {
    cardTitleWithIconResId(stringResource(textResourceId), textTestTag, imageTestTag, modifier, iconResId)
}

/**
 * A card's title with a box for its [icon] at the end, as wide as one line of the title is high
 * (the box keeps that width when no icon is drawn).
 */
@Composable
fun cardTitleWithIcon(
    text: String,
    textTestTag: String,
    modifier: Modifier = Modifier,
    isActive: Boolean = true,
    icon: @Composable () -> Unit,
) {
    val titleColor = if (isActive) FairTheme.colors.activeTitle else FairTheme.colors.inactiveTitle
    val textStyle = FairTheme.typography.cardTitleStyle.copy(color = titleColor)
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(FairTheme.dimensions.spacing),
        verticalAlignment = Alignment.Top,
    ) {
        // Only the first character is measured, so the box width does not depend on the title's
        // length or wrapping.
        val lineHeight = rememberTextMeasurer().measure(text.take(1), textStyle).size.height
        val iconBoxWidth = with(LocalDensity.current) { lineHeight.toDp() }
        Text(
            text,
            Modifier
                .weight(1f, true)
                .testTag(textTestTag),
            style = textStyle,
        )
        Box(Modifier.width(iconBoxWidth), contentAlignment = Alignment.TopEnd) {
            icon()
        }
    }
}

@Composable
fun cardTitleWithIconResId(
    text: String,
    textTestTag: String,
    imageTestTag: String,
    modifier: Modifier = Modifier,
    iconResId: Int? = null,
) {
    cardTitleWithIcon(text, textTestTag, modifier) {
        if (iconResId != null) {
            Image(
                painter = painterResource(iconResId),
                contentDescription = null,
                modifier = Modifier
                    .size(FairTheme.dimensions.iconSize)
                    .testTag(imageTestTag)
                    .semantics { invisibleToUser() },
                colorFilter = ColorFilter.tint(FairTheme.colors.iconTint),
            )
        }
    }
}

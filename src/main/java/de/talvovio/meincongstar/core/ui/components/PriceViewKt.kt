/*
 * Draws a price block: a large euro amount with a smaller raised cent amount, labels beside it, a
 * billing duration, an optional original price and an optional footnote icon, all placed in one
 * ConstraintLayout. Below that block a Column adds spacing, an optional divider, optional HTML
 * information text and a bottom spacer. The euro amount, cent amount and footnote icon are linked
 * end to start and the icon to the parent end, so the price group is pinned to the right while the
 * labels start at the left edge. Most sizes and offsets scale with fontSizeFraction.
 */
package de.talvovio.meincongstar.core.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.TextUnitType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.compose.material3.HorizontalDivider as Divider
import androidx.compose.material3.Typography
import de.talvovio.meincongstar.core.ui.defaultFontFamily as appFontFamily
import de.talvovio.meincongstar.core.util.html.Html as HtmlText
import de.talvovio.penny.R
import obfuscated.PriceState

/** The small print beside the price. */
private val Typography.captionStyle: TextStyle get() = bodySmall

/**
 * Used for the euro amount and, scaled by 0.42, for the cent amount; the negative letter spacing
 * tightens the large digits.
 */
val largePriceTextStyle = TextStyle(
    fontFamily = appFontFamily,
    fontWeight = FontWeight.Normal,
    fontSize = 60.sp,
    letterSpacing = TextUnit(-0.5f, TextUnitType.Sp)
)

/**
 * Used for the main label, so at fontSizeFraction 0.5 that label is drawn at 11sp.
 */
val smallPriceTextStyle = TextStyle(
    fontFamily = appFontFamily,
    fontWeight = FontWeight.Normal,
    fontSize = 22.sp
)

@Composable
fun PriceView(
    modifier: Modifier = Modifier,
    fillMaxWidth: Boolean,
    state: PriceState,
    dividerColor: Color? = null,
    bottomPadding: Dp = 10.dp,
    showFootNotes: Boolean,
    centerBottomLabel: Boolean = false,
    textColor: Color = MaterialTheme.colorScheme.onSurface,
    fontSizeFraction: Float = 1f,
    footnoteIconColor: Color = MaterialTheme.colorScheme.onSurface,
    onFootnoteClicked: (() -> Unit)? = null
) {
    Column(modifier = modifier) {
        // Without fillMaxWidth the layout wraps its content, so the right-pinned price group ends
        // up directly after the widest label.
        ConstraintLayout(modifier = if (fillMaxWidth) Modifier.fillMaxWidth() else Modifier) {
            // Every reference is created up front, but replacementPrice is only constrained when
            // an original price is present.
            val (mainLabel, bottomLabel, recurringPrice, recurringPriceFraction, duration, replacementPrice, footNote) =
                createRefs()

            // The main label and the cent amount both use this offset, so their tops line up; at
            // fontSizeFraction 0.5 both move down 4dp.
            val priceOffset = 8.dp
            Text(
                text = state.mainLabel ?: "",
                modifier = Modifier
                    .constrainAs(mainLabel) {
                        // Aligns with the euro amount's top, not the parent, so the label follows
                        // the price height as it scales.
                        top.linkTo(recurringPrice.top)
                        start.linkTo(parent.start)
                    }
                    .offset(y = priceOffset * fontSizeFraction)
                    .testTag("pricing main label"),
                color = textColor,
                maxLines = 1,
                style = smallPriceTextStyle.copy(fontSize = smallPriceTextStyle.fontSize * fontSizeFraction)
            )

            val bottomLabelOffset = if (centerBottomLabel) 12.dp else 0.dp
            // This comes from the theme's bodySmall and does not change with fontSizeFraction.
            val bottomLabelFontSize = MaterialTheme.typography.captionStyle.fontSize
            // The scaled size is computed but not applied; the label keeps the unscaled font size.
            if (centerBottomLabel) {
                bottomLabelFontSize * ((1 / fontSizeFraction).toInt() * 1.5f)
            } else {
                bottomLabelFontSize * fontSizeFraction.toInt()
            }
            // A centered label uses labelSmall and the other case uses bodySmall, both at the same
            // unscaled size.
            val bottomLabelStyle = if (centerBottomLabel) {
                MaterialTheme.typography.labelSmall.copy(fontSize = bottomLabelFontSize)
            } else {
                MaterialTheme.typography.captionStyle.copy(fontSize = bottomLabelFontSize)
            }
            Text(
                text = state.bottomLabel ?: "",
                modifier = Modifier
                    .constrainAs(bottomLabel) {
                        bottom.linkTo(recurringPrice.bottom)
                        start.linkTo(parent.start)
                        // Linking both start and end to the parent centers the label horizontally;
                        // otherwise it stays at the left edge.
                        if (centerBottomLabel) {
                            end.linkTo(parent.end)
                        }
                    }
                    .offset(x = bottomLabelOffset * 0.8f, y = bottomLabelOffset)
                    .testTag("pricing bottom label"),
                color = textColor,
                maxLines = 1,
                style = bottomLabelStyle
            )

            Text(
                text = state.euroAmount,
                modifier = Modifier
                    .constrainAs(recurringPrice) {
                        // Linking both top and bottom to the parent centers the euro amount
                        // vertically, and the other elements hang off its edges.
                        top.linkTo(parent.top)
                        bottom.linkTo(parent.bottom)
                        end.linkTo(recurringPriceFraction.start)
                    }
                    .testTag("pricing euro amount"),
                color = textColor,
                maxLines = 1,
                style = largePriceTextStyle.copy(
                    fontSize = largePriceTextStyle.fontSize * fontSizeFraction,
                    fontWeight = FontWeight.Normal
                )
            )

            Text(
                text = state.centAmount,
                modifier = Modifier
                    .constrainAs(recurringPriceFraction) {
                        top.linkTo(recurringPrice.top)
                        end.linkTo(footNote.start)
                    }
                    .offset(y = priceOffset * fontSizeFraction)
                    .testTag("pricing cent amount"),
                color = textColor,
                style = largePriceTextStyle.copy(
                    fontSize = largePriceTextStyle.fontSize * (fontSizeFraction * 0.42f),
                    fontWeight = FontWeight.Normal
                )
            )

            val durationOffset = 10.dp
            Text(
                text = state.duration,
                modifier = Modifier
                    .constrainAs(duration) {
                        // Starts under the cent amount and sits on the euro amount's bottom edge,
                        // raised by 10dp at fontSizeFraction 1.
                        start.linkTo(recurringPriceFraction.start)
                        bottom.linkTo(recurringPrice.bottom)
                    }
                    .offset(y = -(durationOffset * fontSizeFraction))
                    .testTag("pricing duration"),
                color = textColor,
                style = MaterialTheme.typography.captionStyle
            )

            // The original price is formatted through a string resource and rendered as HTML,
            // placed right after the duration.
            if (state.originalPrice != null) {
                HtmlText(
                    stringResource(R.string.original_price_cdata, state.originalPrice),
                    Modifier
                        .constrainAs(replacementPrice) {
                            start.linkTo(duration.end)
                            bottom.linkTo(duration.bottom)
                        }
                        .offset(x = 4.dp, y = -(durationOffset * fontSizeFraction))
                        .testTag("pricing replacement"),
                    MaterialTheme.typography.captionStyle.copy(
                        color = textColor,
                        fontSize = MaterialTheme.typography.captionStyle.fontSize * fontSizeFraction
                    )
                )
            }

            Image(
                painter = painterResource(R.drawable.ic_footnote_white),
                contentDescription = "Icon Fu\u00dfnote",
                modifier = Modifier
                    .clickable { onFootnoteClicked?.invoke() }
                    .alpha(if (showFootNotes) 1f else 0f)
                    .size(if (showFootNotes) 16.dp else 0.dp)
                    .constrainAs(footNote) {
                        // Spans from the cent amount's top to the duration's bottom, so it is
                        // centered between them vertically.
                        top.linkTo(recurringPriceFraction.top)
                        bottom.linkTo(duration.bottom)
                        end.linkTo(parent.end)
                    }
                    .testTag("pricing footnote icon"),
                colorFilter = ColorFilter.tint(footnoteIconColor)
            )
        }
        Spacer(modifier = Modifier.height(4.dp))
        // A divider is drawn only when a color is given.
        dividerColor?.let {
            Divider(color = it)
        }
        Spacer(modifier = Modifier.height(10.dp))
        // Information text is shown only when present, rendered as HTML in bodyMedium scaled by
        // fontSizeFraction.
        state.information?.let {
            HtmlText(
                it,
                Modifier.testTag("pricing information"),
                MaterialTheme.typography.bodyMedium.copy(
                    color = textColor,
                    fontSize = MaterialTheme.typography.bodyMedium.fontSize * fontSizeFraction
                )
            )
        }
        // Defaults to 10dp and is the only spacing the caller can set.
        Spacer(modifier = Modifier.height(bottomPadding))
    }
}

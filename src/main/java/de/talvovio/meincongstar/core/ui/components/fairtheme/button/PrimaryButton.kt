/*
 * Draws a themed rounded button as a row of text with an optional icon, coloured by style, colour
 * variant and enabled state. The resource-id overload resolves the string and hands everything to
 * the text overload. That overload chooses background, icon tint, border, height, paddings and
 * icon placement, then nests a clickable outer row for size and look inside which a padded inner
 * row arranges icon and text. ButtonText picks text colour and typography and records the style
 * and disabled state in semantics under PrimaryButtonStyleKey. applyButtonPadding applies the same
 * width rule to both rows.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.button

import androidx.annotation.StringRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp

import de.talvovio.meincongstar.core.ui.components.SpacerRow
import de.talvovio.meincongstar.core.ui.components.debounceClickable

import obfuscated.ButtonIconConfig
import obfuscated.FairTheme

/**
 * Semantics key exposing the [PrimaryButtonStyle] of a button's text.
 */
public val PrimaryButtonStyleKey: SemanticsPropertyKey<PrimaryButtonStyle> =
    SemanticsPropertyKey<PrimaryButtonStyle>("PrimaryButtonStyle")
/**
 * Delegating to the key lets a semantics block write primaryButtonStyle = style, which stores the
 * value under PrimaryButtonStyleKey where tests can look it up.
 */
public var SemanticsPropertyReceiver.primaryButtonStyle by PrimaryButtonStyleKey

/**
 * A text button whose text is loaded from the string resource [textId].
 */
@Composable
public fun PrimaryButton(
    @StringRes
    textId: Int,
    testTag: String,
    modifier: Modifier = Modifier,
    style: PrimaryButtonStyle = PrimaryButtonStyle.FILLED,
    colorVariant: PrimaryButtonColorVariant = PrimaryButtonColorVariant.PRIMARY,
    size: PrimaryButtonSize = PrimaryButtonSize.LARGE,
    fixedWidth: Dp? = null,
    iconConfig: ButtonIconConfig? = null,
    maxLines: Int = 2,
    isEnabled: Boolean = true,
    onClick: () -> Unit,
) {
    // The string comes from the resources of the current composition, so it is re-resolved
    // whenever this composable recomposes.
    val text = stringResource(textId)
    // wrapContent is not forwarded, so resource-based buttons always use its default false and are
    // sized by fixedWidth or the icon alignment.
    PrimaryButton(
        text = text,
        testTag = testTag,
        modifier = modifier,
        style = style,
        colorVariant = colorVariant,
        size = size,
        fixedWidth = fixedWidth,
        iconConfig = iconConfig,
        maxLines = maxLines,
        isEnabled = isEnabled,
        onClick = onClick,
    )
}

/**
 * A text button with an optional icon placed according to [iconConfig].
 *
 * @param testTag The test tag of the text; the button row gets "[testTag] row".
 */
@Composable
public fun PrimaryButton(
    text: String,
    testTag: String,
    modifier: Modifier = Modifier,
    style: PrimaryButtonStyle = PrimaryButtonStyle.FILLED,
    colorVariant: PrimaryButtonColorVariant = PrimaryButtonColorVariant.PRIMARY,
    size: PrimaryButtonSize = PrimaryButtonSize.LARGE,
    fixedWidth: Dp? = null,
    wrapContent: Boolean = false,
    iconConfig: ButtonIconConfig? = null,
    maxLines: Int = 2,
    isEnabled: Boolean = true,
    onClick: () -> Unit,
) {
    // FILLED and TONAL ignore colorVariant; only OUTLINE tells PRIMARY from SECONDARY. For
    // example, OUTLINE with SECONDARY while disabled gives
    // buttonOutlineSecondaryBackgroundDisabled.
    val backgroundColor = when (style) {
        PrimaryButtonStyle.FILLED -> {
            if (isEnabled) FairTheme.colors.buttonFilledBackground else FairTheme.colors.buttonFilledBackgroundDisabled
        }

        PrimaryButtonStyle.TONAL -> {
            if (isEnabled) FairTheme.colors.buttonTonalBackground else FairTheme.colors.buttonTonalBackgroundDisabled
        }

        PrimaryButtonStyle.OUTLINE -> {
            when (colorVariant) {
                PrimaryButtonColorVariant.PRIMARY -> {
                    if (isEnabled) {
                        FairTheme.colors.buttonOutlinePrimaryBackground
                    } else {
                        FairTheme.colors.buttonOutlinePrimaryBackgroundDisabled
                    }
                }

                PrimaryButtonColorVariant.SECONDARY -> {
                    if (isEnabled) {
                        FairTheme.colors.buttonOutlineSecondaryBackground
                    } else {
                        FairTheme.colors.buttonOutlineSecondaryBackgroundDisabled
                    }
                }
            }
        }
    }
    // The tint follows the same style, variant and enabled matrix as the background and is passed
    // to whichever ButtonIcon call below is reached.
    val iconTint = when (style) {
        PrimaryButtonStyle.FILLED -> {
            if (isEnabled) FairTheme.colors.buttonFilledIcon else FairTheme.colors.buttonFilledIconDisabled
        }

        PrimaryButtonStyle.TONAL -> {
            if (isEnabled) FairTheme.colors.buttonTonalIcon else FairTheme.colors.buttonTonalIconDisabled
        }

        PrimaryButtonStyle.OUTLINE -> {
            when (colorVariant) {
                PrimaryButtonColorVariant.PRIMARY -> {
                    if (isEnabled) {
                        FairTheme.colors.buttonOutlinePrimaryIcon
                    } else {
                        FairTheme.colors.buttonOutlinePrimaryIconDisabled
                    }
                }

                PrimaryButtonColorVariant.SECONDARY -> {
                    if (isEnabled) {
                        FairTheme.colors.buttonOutlineSecondaryIcon
                    } else {
                        FairTheme.colors.buttonOutlineSecondaryIconDisabled
                    }
                }
            }
        }
    }
    // Every style gets a border of dimensions.borderWidth, but only OUTLINE gives it a colour;
    // FILLED and TONAL draw it in Color.Transparent, so all styles share one border geometry.
    val borderColor = when (style) {
        PrimaryButtonStyle.OUTLINE -> {
            when (colorVariant) {
                PrimaryButtonColorVariant.PRIMARY -> {
                    if (isEnabled) {
                        FairTheme.colors.buttonOutlinePrimaryBorder
                    } else {
                        FairTheme.colors.buttonOutlinePrimaryBorderDisabled
                    }
                }

                PrimaryButtonColorVariant.SECONDARY -> {
                    if (isEnabled) {
                        FairTheme.colors.buttonOutlineSecondaryBorder
                    } else {
                        FairTheme.colors.buttonOutlineSecondaryBorderDisabled
                    }
                }
            }
        }

        else -> Color.Transparent
    }
    val dimensions = FairTheme.buttonDimensions
    val shape = RoundedCornerShape(dimensions.cornerRadius)
    // Only END uses SpaceBetween, pushing text and icon to opposite edges; no icon, BEFORE_TEXT
    // and AFTER_TEXT all centre the content.
    val horizontalArrangement = when (iconConfig?.alignment) {
        ButtonIconAlignment.END -> Arrangement.SpaceBetween
        else -> Arrangement.Center
    }
    // MEDIUM takes a smaller spacing token than LARGE for the icon size and for both kinds of side
    // padding.
    val iconSize =
        if (size == PrimaryButtonSize.MEDIUM) FairTheme.spacing.medium else FairTheme.spacing.large
    val iconSidePadding =
        if (size == PrimaryButtonSize.MEDIUM) FairTheme.spacing.small else FairTheme.spacing.medium
    val textSidePadding =
        if (size == PrimaryButtonSize.MEDIUM) FairTheme.spacing.large else FairTheme.spacing.extraLarge
    // the side next to an icon gets the smaller padding
    val startPadding =
        if (iconConfig?.alignment == ButtonIconAlignment.BEFORE_TEXT) iconSidePadding else textSidePadding
    // END counts as an icon side because its icon sits at the end edge. Example: LARGE with
    // AFTER_TEXT gives start = spacing.extraLarge and end = spacing.medium.
    val endPadding =
        if (iconConfig?.alignment == ButtonIconAlignment.AFTER_TEXT ||
            iconConfig?.alignment == ButtonIconAlignment.END
        ) {
            iconSidePadding
        } else {
            textSidePadding
        }

    // The caller's modifier comes first, then the width rule and height. clip precedes background
    // so the fill stays inside the rounded shape, and the border uses the same shape. When
    // isEnabled is false, the click handler receives enabled = false.
    Row(
        modifier = modifier
            .applyButtonPadding(
                wrapContent = wrapContent,
                fixedWidth = fixedWidth,
                alignment = iconConfig?.alignment,
            )
            .height(
                when (size) {
                    PrimaryButtonSize.MEDIUM -> dimensions.mediumHeight
                    PrimaryButtonSize.LARGE -> dimensions.largeHeight
                },
            )
            .clip(shape)
            .background(backgroundColor)
            .testTag("$testTag row")
            .border(BorderStroke(dimensions.borderWidth, borderColor), shape)
            .debounceClickable(
                enabled = isEnabled,
                onClick = onClick,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The inner row repeats the width rule so its arrangement spans the same width as the
        // outer row, and its side padding keeps the content away from the rounded edges.
        Row(
            modifier = Modifier
                .applyButtonPadding(
                    wrapContent = wrapContent,
                    fixedWidth = fixedWidth,
                    alignment = iconConfig?.alignment,
                )
                .padding(start = startPadding, end = endPadding),
            horizontalArrangement = horizontalArrangement,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A BEFORE_TEXT icon comes first, followed by an extraSmall gap before the text.
            if (iconConfig?.alignment == ButtonIconAlignment.BEFORE_TEXT) {
                ButtonIcon(iconTint, iconSize, iconConfig)
                SpacerRow(FairTheme.spacing.extraSmall)
            }

            // For every placement except BEFORE_TEXT the text gets weight(1f, fill = false). It
            // can then shrink to leave room for an END or AFTER_TEXT icon, wrapping up to maxLines
            // and then ellipsizing, without being stretched to fill the row.
            val textModifier =
                if (iconConfig?.alignment != ButtonIconAlignment.BEFORE_TEXT) {
                    Modifier.weight(1f, fill = false)
                } else {
                    Modifier
                }
            // This nested row keeps an AFTER_TEXT icon right next to the text instead of at the
            // row edge.
            Row(
                modifier = textModifier,
                horizontalArrangement = horizontalArrangement,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                ButtonText(
                    text = text,
                    testTag = testTag,
                    style = style,
                    colorVariant = colorVariant,
                    size = size,
                    maxLines = maxLines,
                    isEnabled = isEnabled,
                    modifier = textModifier,
                )
                // Placing the AFTER_TEXT icon inside the text row keeps it beside the text even
                // when the text shrinks.
                if (iconConfig?.alignment == ButtonIconAlignment.AFTER_TEXT) {
                    SpacerRow(FairTheme.spacing.extraSmall)
                    ButtonIcon(iconTint, iconSize, iconConfig)
                }
            }

            // An END icon is a child of the inner row, so SpaceBetween moves it to the far edge
            // away from the text.
            if (iconConfig?.alignment == ButtonIconAlignment.END) {
                SpacerRow(FairTheme.spacing.extraSmall)
                ButtonIcon(iconTint, iconSize, iconConfig)
            }
        }
    }
}

/**
 * Draws the label. testTag goes on the Text itself, while the surrounding button row carries
 * "$testTag row", so tests can find the label and the clickable row separately.
 */
@Composable
public fun ButtonText(
    text: String,
    testTag: String,
    style: PrimaryButtonStyle,
    colorVariant: PrimaryButtonColorVariant,
    size: PrimaryButtonSize,
    maxLines: Int,
    isEnabled: Boolean,
    modifier: Modifier = Modifier,
) {
    // The text colour uses the same style, variant and enabled matrix as the background and icon
    // colours of the button.
    val textColor =
        when (style) {
            PrimaryButtonStyle.FILLED ->
                if (isEnabled) FairTheme.colors.buttonFilledText else FairTheme.colors.buttonFilledTextDisabled

            PrimaryButtonStyle.TONAL ->
                if (isEnabled) FairTheme.colors.buttonTonalText else FairTheme.colors.buttonTonalTextDisabled

            PrimaryButtonStyle.OUTLINE ->
                when (colorVariant) {
                    PrimaryButtonColorVariant.PRIMARY ->
                        if (isEnabled) {
                            FairTheme.colors.buttonOutlinePrimaryText
                        } else {
                            FairTheme.colors.buttonOutlinePrimaryTextDisabled
                        }

                    PrimaryButtonColorVariant.SECONDARY ->
                        if (isEnabled) {
                            FairTheme.colors.buttonOutlineSecondaryText
                        } else {
                            FairTheme.colors.buttonOutlineSecondaryTextDisabled
                        }
                }
        }
    // Typography depends only on size, matching how the button height and paddings are chosen.
    val textStyle =
        if (size == PrimaryButtonSize.MEDIUM) FairTheme.typography.buttonMedium else FairTheme.typography.buttonLarge
    Text(
        text = text,
        modifier =
            modifier
                .testTag(testTag)
                .semantics {
                    // The style is always recorded, but the disabled flag is added only when
                    // isEnabled is false, so enabled buttons carry no disabled property.
                    primaryButtonStyle = style
                    if (!isEnabled) {
                        disabled()
                    }
                },
        color = textColor,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        maxLines = maxLines,
        style = textStyle,
    )
}

/**
 * Sets the button width: wraps the content, uses [fixedWidth], or fills the maximum width
 * unless the icon is placed before the text.
 */
public fun Modifier.applyButtonPadding(
    wrapContent: Boolean,
    fixedWidth: Dp?,
    alignment: ButtonIconAlignment?,
): Modifier =
    if (wrapContent) {
        // wrapContent is checked first, so when both it and fixedWidth are given, the button takes
        // its content width and fixedWidth is ignored.
        wrapContentWidth()
    } else if (fixedWidth != null) {
        // A non-null fixedWidth sets an exact width whatever the icon alignment is.
        width(fixedWidth)
    } else if (alignment != ButtonIconAlignment.BEFORE_TEXT) {
        // Any alignment other than BEFORE_TEXT, including null for no icon, fills the maximum
        // width. Example: no icon and no fixedWidth gives fillMaxWidth.
        fillMaxWidth()
    } else {
        // With BEFORE_TEXT and neither wrapContent nor fixedWidth, no width is added, so the width
        // comes from the incoming modifier chain or the content.
        this
    }

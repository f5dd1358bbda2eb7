/*
 * Renders a large card showing a data pass's consumption: a header, then either the remaining
 * volume with a progress bar and optional info box or an error block, then meta information, and
 * finally an optional row for booking more data passes. DataConsumptionCardLarge is the entry
 * point and composes the other functions in that order. Nullable card data and flags in
 * DataConsumptionPassConfig decide which sections appear. config.isActive is passed down so each
 * child picks active or inactive colours and enablement. Most test tags end in testTagSuffix, so
 * several cards on one screen can be told apart in UI tests.
 */
package de.talvovio.meincongstar.features.consumption.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign

import androidx.compose.material.Divider
import de.talvovio.meincongstar.core.ui.components.fairtheme.TextWithoutVerticalPadding
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButton
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButtonSize
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButtonStyle
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.BaseCard
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.InfoBox
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.cardError
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.cardTitleWithIcon
import de.talvovio.penny.R

import obfuscated.ClickAction
import obfuscated.ConsumptionCardMetaInfoData
import obfuscated.DataConsumptionCardData
import obfuscated.DataConsumptionPassConfig
import obfuscated.FairTheme
import obfuscated.InfoBoxTestTags

/**
 * Builds the whole card from nullable data and a required config; onClickCard only supplies the
 * header icon here, while onClickButton is wired to the booking button.
 */
@Composable
fun DataConsumptionCardLarge(
    data: DataConsumptionCardData?,
    config: DataConsumptionPassConfig,
    modifier: Modifier = Modifier,
    testTagSuffix: String = "",
    onClickCard: ClickAction? = null,
    onClickButton: () -> Unit
) {
    // Merging descendant semantics makes accessibility services treat the card as one node instead
    // of reading each text separately.
    BaseCard(
        modifier = modifier
            .semantics(mergeDescendants = true) {}
            .testTag("data pass card $testTagSuffix"),
        content = {
            Column {

                // Falls back to the localized default title when data is null, so the header
                // always renders.
                DataConsumptionCardHeader(
                    title = data?.title ?: stringResource(R.string.data_consumption_title_data),
                    isActive = config.isActive,
                    icon = onClickCard?.icon,
                    testTagSuffix = testTagSuffix,
                )

                // Values show only when data exists and the speed is not stepped down; a null data
                // or a speed step-down both fall through to the error branch.
                if (data != null && !config.isSpeedStepDown) {
                    DataConsumptionValues(
                        data = data,
                        config = config,
                        isActive = config.isActive,
                        testTagSuffix = testTagSuffix
                    )
                    // The info box is skipped entirely when infoText is null; isInfoWarning only
                    // swaps its icon, not its text.
                    if (data.infoText != null) InfoBox(
                        description = data.infoText,
                        testTags = InfoBoxTestTags(
                            testTagImage = "data pass info text icon $testTagSuffix",
                            testTagDescription = "data pass info text $testTagSuffix",
                        ),
                        modifier = Modifier.padding(top = FairTheme.dimensions.spacingLarge),
                        // warning infos get the error hint icon
                        imageResourceId = if (data.isInfoWarning) R.drawable.fair_error_hint_outline else R.drawable.fair_info_circle_outlined,
                        isActive = config.isActive
                    )
                } else {
                    // If config.error is also null, this branch draws nothing, leaving just the
                    // header, meta info and optional booking row.
                    val errorState = config.error
                    if (errorState != null) {
                        cardError(
                            title = errorState.title,
                            subTitle = errorState.body,
                            testTagTitle = "data pass error title $testTagSuffix",
                            testTagSubTitle = "data pass error description $testTagSuffix",
                            modifier = Modifier.padding(top = FairTheme.dimensions.spacingMedium),
                            isActive = config.isActive
                        )
                    }
                }

                // Built even when data is null, so every data-derived argument is then null. The
                // arguments are positional, and the third and fourth are always null for this
                // card.
                val metaInfo = ConsumptionCardMetaInfoData(
                    data?.remainingTime,
                    data?.lastActiveDay,
                    null,
                    null,
                    data?.estimatedConsumption,
                    data?.lastUpdated
                )
                ConsumptionCardMetaInfo(
                    metaInfo = metaInfo,
                    isActive = config.isActive,
                    testTagSuffix = testTagSuffix
                )
                // Independent of the branch above, so the booking row can appear under an error
                // block too.
                if (config.showBookButton) {
                    BookDataPassesContent(
                        isActive = config.isActive,
                        testTagSuffix = testTagSuffix,
                        lowDataWarning = config.lowDataWarning,
                        isSpeedStepDown = config.isSpeedStepDown,
                        onClick = onClickButton,
                    )
                }
            }
        }
    )
}

/**
 * A null icon is replaced by an empty composable, because cardTitleWithIcon takes a non-null icon
 * slot.
 */
@Composable
fun DataConsumptionCardHeader(
    title: String,
    isActive: Boolean,
    icon: (@Composable () -> Unit)?,
    testTagSuffix: String
) {
    cardTitleWithIcon(
        text = title,
        textTestTag = "data pass title $testTagSuffix",
        modifier = Modifier.fillMaxWidth(),
        isActive = isActive,
        icon = icon ?: {}
    )
}

/**
 * Decorative arrow with no content description, so screen readers skip it; it is tinted with the
 * theme icon colour at icon size.
 */
@Composable
fun DataConsumptionNavigateToDetailsIcon(testTagSuffix: String) {
    Image(
        painter = painterResource(id = R.drawable.ic_fair_arrow_right),
        contentDescription = null,
        modifier = Modifier
            .testTag("data consumption details arrow $testTagSuffix")
            .width(FairTheme.spacing.iconSize),
        colorFilter = ColorFilter.tint(FairTheme.colors.iconTint)
    )
}

/**
 * Divider plus a row with a hint label and a booking button; emphasis depends on lowDataWarning,
 * isSpeedStepDown and isActive.
 */
@Composable
fun BookDataPassesContent(
    isActive: Boolean,
    testTagSuffix: String,
    lowDataWarning: Boolean,
    isSpeedStepDown: Boolean,
    onClick: () -> Unit
) {
    Column {
        Divider(
            modifier = Modifier
                .padding(top = FairTheme.dimensions.spacingLarge)
                .testTag("data pass divider $testTagSuffix"),
            color = FairTheme.colors.divider
        )

        // Unbounded wrapContentHeight lets the row measure taller than its incoming constraint, so
        // a large button is not clipped.
        Row(
            modifier = Modifier
                .testTag("book data pass container $testTagSuffix")
                .padding(top = FairTheme.dimensions.spacingLarge)
                .wrapContentHeight(unbounded = true)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f, fill = true) gives the label all width the button does not need, pushing
            // the button to the end and letting the label wrap.
            Text(
                text = stringResource(R.string.data_consumption_book_datapass_label),
                modifier = Modifier
                    .weight(1f, true)
                    .testTag("book data pass hint $testTagSuffix"),
                style = FairTheme.typography.label.copy(
                    color = if (isActive) FairTheme.colors.activeText else FairTheme.colors.inactiveText
                )
            )
            // Filled only when the card is active and there is low data or a step-down. Example:
            // lowDataWarning true, isActive false gives OUTLINE; lowDataWarning false,
            // isSpeedStepDown true, isActive true gives FILLED. Inactive cards also disable the
            // button.
            PrimaryButton(
                text = stringResource(R.string.data_consumption_book_datapass_button),
                testTag = "book data pass button $testTagSuffix",
                modifier = Modifier.padding(start = FairTheme.dimensions.spacingLarge),
                style = if ((lowDataWarning || isSpeedStepDown) && isActive) PrimaryButtonStyle.FILLED else PrimaryButtonStyle.OUTLINE,
                size = PrimaryButtonSize.MEDIUM,
                maxLines = 1,
                isEnabled = isActive,
                onClick = onClick
            )
        }
    }
}

/**
 * Lays out the remaining value and unit on the left, the initial volume description on the right,
 * and the consumption bar below.
 */
@Composable
fun DataConsumptionValues(
    data: DataConsumptionCardData, config: DataConsumptionPassConfig, isActive: Boolean, testTagSuffix: String
) {
    Column(
        modifier = Modifier
            .padding(top = FairTheme.dimensions.spacingMedium)
            .fillMaxWidth()
    ) {
        // Bottom alignment lines up the baseline area of the large value row with the smaller
        // description text.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Bottom
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The value style comes from config rather than the theme, so callers control its
                // size and colour.
                TextWithoutVerticalPadding(
                    text = data.remainingVolume,
                    style = config.valueTextStyle,
                    modifier = Modifier
                        .testTag("data pass remaining volume value $testTagSuffix")
                )
                TextWithoutVerticalPadding(
                    text = data.unit,
                    style = FairTheme.typography.unitText.copy(
                        color = if (isActive) FairTheme.colors.activeText else FairTheme.colors.inactiveText
                    ),
                    modifier = Modifier
                        .testTag("data pass remaining volume unit $testTagSuffix")
                        .padding(start = FairTheme.dimensions.spacingSmall, end = FairTheme.dimensions.spacingSmall)
                )
            }
            Text(
                text = data.initialVolumeDescription,
                modifier = Modifier
                    .testTag("data pass initial volume description $testTagSuffix"),
                textAlign = TextAlign.End,
                style = FairTheme.typography.bodySmall.copy(
                    color = if (isActive) FairTheme.colors.activeText else FairTheme.colors.inactiveText
                )
            )
        }
        // Colour precedence: active with low data uses the error colour, otherwise active uses
        // primary, and inactive always uses the inactive text colour even with a low-data warning.
        // Unlimited passes spin the bar, and their test tag carries no suffix.
        ConsumptionBar(
            progress = data.consumptionPercent,
            color = if (isActive && config.lowDataWarning) FairTheme.colors.error else if (isActive) FairTheme.colors.primary else FairTheme.colors.inactiveText,
            spinning = config.isUnlimited,
            modifier = Modifier
                .testTag(if (config.isUnlimited) "unlimited daypass progress indicator" else "data pass progress indicator $testTagSuffix")
        )
    }
}

/*
 * Renders a card with the hotline title, its opening hours and a button that shows the hotline
 * number. The first overload gets a HotlineCardViewModel through the current screen, collects its
 * uiState and passes it to the second overload. That overload lays out the title, opening hours
 * and button in one centred column. Clicking the button returns the number to the caller's
 * onClick, which decides what happens next.
 */
package de.talvovio.meincongstar.features.helpandservice.service

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource

import de.talvovio.meincongstar.core.ui.LocalScreen
import de.talvovio.meincongstar.core.ui.components.SpecificationLabel
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.ButtonIconAlignment
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButton
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButtonSize
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButtonStyle
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.BaseCard
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.CardContent
import de.talvovio.penny.R

import obfuscated.ButtonIconConfig
import obfuscated.FairTheme
import obfuscated.HotlineCardUiState

/**
 * Hotline card component.
 *
 * Displays the opening hours and a call service button (clickable).
 *
 * @param modifier Optional modifier for the card
 * @param onClick Callback with the hotline number when the call button is clicked
 */
@Composable
fun HotlineCard(
    modifier: Modifier = Modifier,
    onClick: (String) -> Unit

) {
    val screen = LocalScreen.current
    // The view model comes from the LocalScreen value, so this overload only works inside a
    // composition that provides one.
    val viewModel: HotlineCardViewModel by screen.viewModels()
    // Each new uiState value recomposes the card with the latest opening hours and number.
    val uiState by viewModel.uiState.collectAsState()
    HotlineCard(
        uiState = uiState,
        modifier = modifier,
        onClick = onClick
    )
}

/**
 * This overload needs no view model and draws whatever HotlineCardUiState it is given.
 */
@Composable
fun HotlineCard(
    uiState: HotlineCardUiState,
    modifier: Modifier = Modifier,
    onClick: (String) -> Unit

) {

    // The caller's modifier comes first in the chain, so the full width, vertical centring,
    // spacing-m padding and test tag are added after whatever the caller set.
    BaseCard(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight(Alignment.CenterVertically)
            .padding(
                horizontal = FairTheme.spacing.m,
                vertical = FairTheme.spacing.m
            )
            .testTag("hotline card main layout")
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Section Title
            CardContent(
                text = stringResource(R.string.hotline_card_title),
                contentDescription = "hotline card title",
                specificationLabel = {
                    SpecificationLabel(stringResource(R.string.hotline_card_specification_label))
                }
            )

            // Opening Hours
            OpeningHoursText(uiState.openingHours)

            // Call Service Button (clickable area)
            HotlineButton(
                hotlineNumber = uiState.hotlineNumber,
                onClick = onClick,
            )
        }
    }
}

@Composable
fun HotlineButton(
    hotlineNumber: String,
    onClick: (String) -> Unit,
) {
    // The click lambda captures hotlineNumber, so onClick gets exactly the text shown on the
    // button. For example, a button labelled with a number passes that same string.
    PrimaryButton(
        text = hotlineNumber,
        testTag = "hotline card call service button",
        style = PrimaryButtonStyle.OUTLINE,
        size = PrimaryButtonSize.MEDIUM,

        iconConfig = ButtonIconConfig(
            icon = R.drawable.ic_consumption_telephony,
            alignment = ButtonIconAlignment.BEFORE_TEXT,
        ),
        onClick = { onClick(hotlineNumber) }
    )
}


/**
 * Displays Opening Hours
 */
@Composable
fun OpeningHoursText(openingHours: List<String>) {
    // The Row holds a single Column and adds the bottom spacing that separates the hours from the
    // button below.
    Row(
        modifier = Modifier.padding(bottom = FairTheme.spacing.m),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Each entry becomes its own Text whose test tag ends with its list index, so three
            // entries get tags ending 0, 1 and 2. An empty list draws no text, but the Row's
            // bottom padding stays.
            openingHours.forEachIndexed { index, info ->
                Text(
                    modifier = Modifier
                        .padding(bottom = FairTheme.spacing.xxs)
                        .testTag("hotline card service hotline info $index"),
                    text = info,
                    style = FairTheme.typography.body.copy(color = FairTheme.colors.textColor),
                )
            }
        }
    }
}

/*
 * Renders the screen for booking an extra multi-SIM card. The entry composable reads the view
 * model's state flow and passes it, with the view model's event handler, to a stateless overload.
 * That overload draws the themed surface, an optional contact validation dialog and a progress
 * wrapper around the scrollable content. Data flows one way: the state decides what is shown and
 * whether the continue button is enabled, and every user action goes back as a
 * BookSimCardOverviewEvent through onEvent. Nothing here changes state itself, so the reaction to
 * any click lives in the view model's handleEvent.
 */
package de.talvovio.meincongstar.features.simcard.book.overview

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Surface
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import de.talvovio.meincongstar.core.ui.MainTheme as MeinTalvovioTheme
import de.talvovio.meincongstar.core.ui.accentColor
import de.talvovio.meincongstar.core.ui.components.IconTextView
import de.talvovio.meincongstar.core.ui.components.PriceView
import de.talvovio.meincongstar.core.ui.components.ProgressLayout
import de.talvovio.meincongstar.core.ui.components.RoundedCornerHeadline
import de.talvovio.meincongstar.core.ui.components.Hint
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.PrimaryButton
import de.talvovio.meincongstar.core.ui.components.fairtheme.button.SecondaryButton
import de.talvovio.penny.R

import obfuscated.BookSimCardOverviewUiState
import obfuscated.PriceState

/**
 * Stateful entry point. collectAsState subscribes to uiState while this composable is in
 * composition, so each emitted state recomposes the overload below. The method reference keeps
 * event handling inside the view model.
 */
@Composable
fun BookSimCardOverviewView(
    viewModel: BookSimCardOverviewViewModel
) {
    BookSimCardOverviewView(
        uiState = viewModel.uiState.collectAsState().value,
        onEvent = viewModel::handleEvent
    )
}

/**
 * Stateless overload that depends only on the state value and an event sink, so it can be driven
 * with a fixed state and a recording lambda; UI tests find elements by the testTag strings on this
 * screen.
 */
@Composable
fun BookSimCardOverviewView(
    uiState: BookSimCardOverviewUiState,
    onEvent: (BookSimCardOverviewEvent) -> Unit
) {
    // The theme wraps everything below, so every MaterialTheme.colorScheme and typography read on
    // this screen resolves against MeinTalvovioTheme.
    MeinTalvovioTheme {
        // fillMaxSize together with the background color paints the whole screen area, even when
        // the content is shorter than the screen.
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .testTag("multi sim booking screen"),
            color = MaterialTheme.colorScheme.background
        ) {
            // The contact validation dialog is shown on top of the booking content.
            if (uiState.showContactValidationDialog) {
                // The three callbacks are passed by position as dismiss, primary and secondary, so
                // reordering them would change which event each dialog action sends.
                BookSimCardOverviewContactValidationDialog(
                    uiState.contactValidation,
                    { onEvent(BookSimCardOverviewEvent.ContactValidationDismissed) },
                    { onEvent(BookSimCardOverviewEvent.ContactValidationPrimaryClicked) },
                    { onEvent(BookSimCardOverviewEvent.ContactValidationSecondaryClicked) }
                )
            }
            // ProgressLayout gets progressState and onEvent as well, so it can send events of its
            // own; the booking content is its trailing lambda.
            ProgressLayout(uiState.progressState, onEvent = onEvent) {
                BookSimCardViewContent(uiState, onEvent)
            }
        }
    }
}

@Composable
fun BookSimCardViewContent(
    uiState: BookSimCardOverviewUiState,
    onEvent: (BookSimCardOverviewEvent) -> Unit
) {
    // Read once and used as the unit for every vertical gap below, as 4, 2, 2.5 or 3 times this
    // value. If it resolves to 8dp, the gap under the icons is 32dp and the gap before the hint is
    // 20dp.
    val default_horizontal_half_margin = dimensionResource(R.dimen.default_horizontal_half_margin)

    // The column scrolls so the hint and both buttons stay reachable on short screens. The padding
    // comes after verticalScroll, so it is part of the scrolled content and scrolls with it.
    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState())
            .padding(
                vertical = dimensionResource(R.dimen.default_vertical_margin),
                horizontal = dimensionResource(R.dimen.default_horizontal_margin)
            )
    ) {

        // Places the 100dp card icon and the 38dp plus icon side by side, centered horizontally;
        // vertical centering puts the smaller plus at the middle height of the card.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Both icons are tinted with the theme's secondary color, so they follow the active
            // color scheme instead of the drawable's own colors.
            Image(
                modifier = Modifier
                    .size(100.dp)
                    .testTag("multi sim sim card icon"),
                painter = painterResource(id = R.drawable.sim_card),
                contentDescription = "MultiSIM-Symbol",
                colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.secondary)
            )

            Image(
                modifier = Modifier
                    .size(38.dp)
                    .testTag("multi sim plus icon"),
                painter = painterResource(id = R.drawable.ic_fair_plus),
                contentDescription = "Plus-Symbol",
                colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.secondary)
            )
        }

        Spacer(
            modifier = Modifier.height(default_horizontal_half_margin * 4)
        )

        RoundedCornerHeadline(
            modifier = Modifier.testTag("multi sim headline"),
            text = stringResource(R.string.sim_card_tile_multisim),
            style = MaterialTheme.typography.headlineSmall.copy(
                color = colorResource(id = R.color.headline_fg)
            ),
            backgroundColor = colorResource(id = R.color.headline_bg_3)
        )

        Spacer(
            modifier = Modifier.height(default_horizontal_half_margin * 4)
        )

        // Each of the three selling points carries its own textTag, so tests can check them one by
        // one.
        IconTextView(
            text = stringResource(R.string.book_multisim_checkmark_text1),
            textTag = "multi sim usp multiple devices"
        )

        Spacer(
            modifier = Modifier.height(default_horizontal_half_margin * 2)
        )

        IconTextView(
            text = stringResource(R.string.book_multisim_checkmark_text2),
            textTag = "multi sim usp delivery"
        )

        Spacer(
            modifier = Modifier.height(default_horizontal_half_margin * 2)
        )

        IconTextView(
            text = stringResource(R.string.book_multisim_checkmark_text3),
            textTag = "multi sim usp termination period"
        )

        // Dp multiplied by a Float, which gives half a unit more than the gaps between the selling
        // points.
        Spacer(
            modifier = Modifier.height(default_horizontal_half_margin * 2.5f)
        )

        Hint(
            hint = stringResource(R.string.book_multisim_smartwatch_not_supported),
            imageResourceId = R.drawable.ic_contract_warning,
        )

        Spacer(
            modifier = Modifier.height(default_horizontal_half_margin * 3)
        )

        // The bottom padding separates the details button from the price that follows.
        Row(
            modifier = Modifier
                .padding(bottom = dimensionResource(R.dimen.default_vertical_margin))
        ) {
            // This button only sends TariffCostsClicked; what it opens is decided by the view
            // model.
            SecondaryButton(
                text = stringResource(R.string.sim_card_more_details),
                testTag = "multi sim overview hint button",
                onClick = { onEvent(BookSimCardOverviewEvent.TariffCostsClicked) }
            )
        }

        Spacer(
            modifier = Modifier.height(default_horizontal_half_margin)
        )

        // The labels and the former price are left null. The additional amount gets a "€ " prefix
        // here, so it is expected to arrive without a currency sign; it and its label form the note.
        PriceView(
            fillMaxWidth = false,
            state = PriceState(
                null,
                null,
                uiState.tariff.price.price,
                uiState.tariff.price.priceUnit,
                uiState.tariff.price.priceInfo,
                null,
                "€ ${uiState.tariff.price.additionalAmount} ${uiState.tariff.price.additionalInfo}"
            ),
            textColor = accentColor,
            showFootNotes = false
        )

        Spacer(
            modifier = Modifier.height(default_horizontal_half_margin * 4)
        )

        // Text resource, test tag and modifier are passed by position. The button is disabled
        // while uiState.isLoading is true, so a second tap cannot send another ShareCodeClicked
        // event while loading.
        PrimaryButton(
            R.string.book_sim_card_button,
            "multi sim continue button",
            Modifier.fillMaxWidth(),
            isEnabled = !uiState.isLoading,
            onClick = { onEvent(BookSimCardOverviewEvent.ShareCodeClicked) }
        )
    }
}

/*
 * Shows a bottom sheet in which the user picks either one of several proposed corrections of an
 * address or the address as entered, and hands the choice back through the view model's result
 * callback. The parameterless SelectAddressView takes the view model from the current screen and
 * passes its state into the stateless overload. It then turns each event into a result: a
 * selection stores an AddressResult, and a dismissal stores a null result if none was set and pops
 * the back stack. The stateless overload opens the sheet once after it is first composed, then
 * lays out the title, hint, proposals and original address in one scrollable column. Each card
 * sends AddressSelected before hiding the sheet, so a later dismissal keeps the chosen result
 * instead of replacing it with null.
 */
package de.talvovio.meincongstar.features.contactdata.addresscheck

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import de.talvovio.meincongstar.core.ui.LocalScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.InfoBox
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.SelectionCard
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.BottomSheetDialog
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.TalvovioBottomSheetState
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.TalvovioBottomSheetValue
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.rememberTalvovioBottomSheetState
import de.talvovio.meincongstar.features.contactdata.addresscheck.AddressProposalState.AddressProposalEvent as SelectAddressViewEvent
import de.talvovio.meincongstar.features.contactdata.addresscheck.AddressProposalState.AddressProposalEvent.AddressSelected
import de.talvovio.meincongstar.features.contactdata.addresscheck.AddressProposalState.AddressProposalEvent.BottomSheetDismissed

import kotlinx.coroutines.launch

import obfuscated.AddressData
import obfuscated.AddressResult
import obfuscated.FairTheme
import obfuscated.InfoBoxTestTags
import obfuscated.SelectionCardTestTags

import de.talvovio.penny.R

@Composable
fun SelectAddressView() {
    val screen = LocalScreen.current
    val viewModel by screen.viewModels<SelectAddressViewModel>()

    SelectAddressView(
        uiState = viewModel.uiState,
        initialSheetState = TalvovioBottomSheetValue.Hidden
    ) { event ->
        when (event) {
            is AddressSelected -> {
                // The id "original address" marks the user's own input. Any other id is parsed as
                // an index into proposedAddresses, so id "1" picks the second proposal. An id that
                // is not a number makes toInt throw NumberFormatException.
                val address = if (event.address.id == "original address") {
                    AddressData(
                        address = viewModel.originalAddress,
                        modified = false
                    )
                } else {
                    // modified = true tells the caller that a proposal replaced the entered
                    // address.
                    AddressData(
                        address = viewModel.proposedAddresses[event.address.id.toInt()],
                        modified = true
                    )
                }

                // With no callback registered, the safe call drops the selection and nothing is
                // stored.
                viewModel.resultCallback?.result = AddressResult(address)
            }
            is BottomSheetDismissed -> {
                // A null result is written only when nothing was chosen before, so a selection
                // followed by the sheet closing still reports the chosen address.
                if (viewModel.resultCallback?.result == null) {
                    viewModel.resultCallback?.result = AddressResult(null)
                }
                // The screen is popped on every dismissal, whether or not a callback exists.
                viewModel.navController.popBackStack()
            }
        }
    }
}

@Composable
fun SelectAddressView(
    uiState: SelectAddressUiState,
    initialSheetState: TalvovioBottomSheetValue,
    onEvent: (SelectAddressViewEvent) -> Unit,
) {
    val bottomSheetState = rememberTalvovioBottomSheetState(initialSheetState)

    // Starting Hidden and toggling inside the effect makes the sheet open after the first
    // composition. The Unit key runs this only once while the composable stays in composition. Any
    // other initial state skips the toggle.
    if (initialSheetState == TalvovioBottomSheetValue.Hidden) {
        LaunchedEffect(key1 = Unit) {
            launch {
                bottomSheetState.toggle()
            }
        }
    }

    // The list is capped at three quarters of the screen height, so an 800 dp screen gives a
    // maximum of 600 dp.
    val maxSheetHeight = LocalConfiguration.current.screenHeightDp * 0.75

    // Keying remember on onEvent keeps the same dismiss lambda across recompositions until onEvent
    // changes.
    val onDismiss = remember(onEvent) {{
        onEvent(SelectAddressViewEvent.BottomSheetDismissed)
    }}

    BottomSheetDialog(
        sheetState = bottomSheetState,
        onDismiss = onDismiss,
    ) {
        LazyColumn(
            modifier = Modifier
                .padding(FairTheme.spacing.large)
                .padding(bottom = FairTheme.spacing.small)
                .heightIn(max = maxSheetHeight.dp)
        ) {
            // All content sits in a single item, so the LazyColumn scrolls it as one block rather
            // than composing the cards lazily.
            item {
                Text(
                    text = stringResource(R.string.address_check_title),
                    modifier = Modifier.testTag("select address title"),
                    style = FairTheme.typography.headline.copy(color = FairTheme.colors.titleText),
                )

                AddressSelectionHint(uiState)

                // When there are no proposals, the whole section, headline included, is left out,
                // while the original address is still shown.
                if (uiState.proposals.isNotEmpty()) {
                    AddressProposals(uiState, bottomSheetState, onEvent)
                }

                OriginalAddress(uiState, bottomSheetState, onEvent)
            }
        }
    }
}

@Composable
fun AddressProposals(
    uiState: SelectAddressUiState,
    bottomSheetState: TalvovioBottomSheetState,
    onEvent: (SelectAddressViewEvent) -> Unit
) {
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .padding(top = FairTheme.spacing.small),
        verticalArrangement = Arrangement.spacedBy(FairTheme.spacing.small),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.address_check_address_proposals_headline),
            style = FairTheme.typography.body.copy(color = FairTheme.colors.text),
            modifier = Modifier.testTag("select address headline proposals"),
        )

        // The index suffix keeps each proposal card's test tags distinct, while the original card
        // uses the same tags without a suffix.
        uiState.proposals.forEachIndexed { index, address ->
            SelectionCard(
                title = address.streetAndHouseNumber,
                text = address.zipAndCity,
                testTags = SelectionCardTestTags(
                    titleTag = "select address proposal street $index",
                    textTag = "select address proposal city $index",
                    iconTag = "select address icon $index",
                ),
                onClick = {
                    onEvent(AddressSelected(address))
                    scope.launch {
                        // The hide call runs in a scope tied to this composable, so leaving
                        // composition cancels it.
                        bottomSheetState.hide()
                    }
                }
            )

        }
    }
}

@Composable
fun AddressSelectionHint(uiState: SelectAddressUiState) {
    // hintText is a string resource id taken from the UI state, so the state decides which hint
    // appears.
    val hint = stringResource(uiState.hintText)
    InfoBox(
        description = hint,
        testTags = InfoBoxTestTags(
            testTagImage = "select address info icon",
            testTagDescription = "select address info text",
        ),
        modifier = Modifier
            .padding(top = FairTheme.spacing.small),
        foregroundColor = FairTheme.colors.primary,
        backgroundColor = FairTheme.colors.backgroundEmphasis,
    )
}

@Composable
fun OriginalAddress(
    uiState: SelectAddressUiState,
    bottomSheetState: TalvovioBottomSheetState,
    onEvent: (SelectAddressViewEvent) -> Unit
) {
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .padding(top = FairTheme.spacing.large),
        verticalArrangement = Arrangement.spacedBy(FairTheme.spacing.small),
        horizontalAlignment = Alignment.Start
    ) {
        // This headline is also a resource id supplied by the state rather than a fixed string.
        Text(
            text = stringResource(uiState.originalAddressHeadline),
            style = FairTheme.typography.body.copy(color = FairTheme.colors.text),
            modifier = Modifier.testTag("select address headline original"),
        )

        // uiState.original is sent as the selected address. The parameterless overload maps it
        // back to originalAddress only if its id equals "original address".
        SelectionCard(
            title = uiState.original.streetAndHouseNumber,
            text = uiState.original.zipAndCity,
            testTags = SelectionCardTestTags(
                titleTag = "select address proposal street",
                textTag = "select address proposal city",
                iconTag = "select address icon",
            ),
            onClick = {
                onEvent(AddressSelected(uiState.original))
                scope.launch {
                    bottomSheetState.hide()
                }
            }
        )
    }
}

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

import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.ui.LocalScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.InfoBox
import de.talvovio.meincongstar.core.ui.components.fairtheme.card.SelectionCard
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.BottomSheetDialog
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.TalvovioBottomSheetState
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.TalvovioBottomSheetValue
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.rememberTalvovioBottomSheetState
import de.talvovio.meincongstar.features.contactdata.addresscheck.AddressProposalState.SelectAddressViewEvent
import de.talvovio.meincongstar.features.contactdata.addresscheck.AddressProposalState.SelectAddressViewEvent.AddressSelected
import de.talvovio.meincongstar.features.contactdata.addresscheck.AddressProposalState.SelectAddressViewEvent.BottomSheetDismissed

import kotlinx.coroutines.launch

import obfuscated.AddressData
import obfuscated.AddressResult
import obfuscated.AddressUiState
import obfuscated.BottomSheetDefaults
import obfuscated.Config
import obfuscated.InfoBoxTestTags
import obfuscated.SelectionCardTestTags
import obfuscated.ThemeColors

import de.talvovio.penny.R

/**
 * Binds the stateless view to the view model and turns its events into a result on the back stack
 * entry.
 */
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
                // The "original address" id marks the user's own entry, stored as unmodified; any
                // other id must match a proposal, because first() throws NoSuchElementException
                // when no proposal carries it.
                val address = if (event.address.proposalId == "original address") {
                    AddressData(
                        address = viewModel.originalAddress,
                        modified = false
                    )
                } else {
                    AddressData(
                        address = viewModel.proposedAddresses.first { it.id == event.address.proposalId },
                        modified = true
                    )
                }

                viewModel.backStackEntry.result = AddressResult(address)
            }
            is BottomSheetDismissed -> {
                // Selecting an address only stores the result, and popping happens here, so a
                // stored choice is kept and a null result is written only when nothing was picked.
                if (viewModel.backStackEntry.result == null) {
                    viewModel.backStackEntry.result = AddressResult(null)
                }
                NavController.popBackStack(viewModel.navController)
            }
        }
    }
}

/**
 * Stateless sheet; all user actions leave through onEvent.
 */
@Composable
fun SelectAddressView(
    uiState: AddressUiState,
    initialSheetState: TalvovioBottomSheetValue,
    onEvent: (SelectAddressViewEvent) -> Unit,
) {
    val bottomSheetState = rememberTalvovioBottomSheetState(initialSheetState)

    // When the sheet starts hidden, it is toggled once after the first composition so it opens
    // visibly; the Unit key keeps recompositions from toggling it again.
    if (initialSheetState == TalvovioBottomSheetValue.Hidden) {
        LaunchedEffect(key1 = Unit) {
            launch {
                bottomSheetState.toggle()
            }
        }
    }

    // Caps the sheet at three quarters of the screen height in dp, so an 800 dp screen allows at
    // most 600 dp.
    val maxSheetHeight = LocalConfiguration.current.screenHeightDp * 0.75

    // Keyed on onEvent, so the dialog receives the same lambda across recompositions until the
    // event handler itself changes.
    val onDismiss = remember(onEvent) {{
        onEvent(SelectAddressViewEvent.BottomSheetDismissed)
    }}

    BottomSheetDialog(
        state = bottomSheetState,
        onDismiss = onDismiss,
        minDuration = BottomSheetDefaults.getTimeLimits().minDuration,
        maxDuration = BottomSheetDefaults.getTimeLimits().maxDuration,
    ) {
        LazyColumn(
            modifier = Modifier
                .padding(Config.spacing.PaddingVertical20)
                .padding(bottom = Config.spacing.PaddingVertical10)
                .heightIn(max = maxSheetHeight.dp)
        ) {
            // Everything sits in one item, so the height cap bounds the whole sheet content.
            item {
                Text(
                    text = stringResource(R.string.address_check_title),
                    modifier = Modifier.testTag("select address title"),
                    style = Config.typography.HeadlineLarge.copy(color = ThemeColors.palette.title),
                )

                AddressSelectionHint(uiState)

                // With no proposals, the proposals headline is left out too, and only the original
                // address remains to pick.
                if (uiState.proposedAddresses.isNotEmpty()) {
                    AddressProposals(uiState, bottomSheetState, onEvent)
                }

                OriginalAddress(uiState, bottomSheetState, onEvent)
            }
        }
    }
}

@Composable
fun AddressProposals(
    uiState: AddressUiState,
    bottomSheetState: TalvovioBottomSheetState,
    onEvent: (SelectAddressViewEvent) -> Unit
) {
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .padding(top = Config.spacing.PaddingVertical10),
        verticalArrangement = Arrangement.spacedBy(Config.spacing.PaddingVertical10),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.address_check_address_proposals_headline),
            style = Config.typography.TextLarge.copy(color = ThemeColors.palette.headline),
            modifier = Modifier.testTag("select address headline proposals"),
        )

        // The index in each test tag keeps the tags unique per proposal card; the original address
        // card uses the same tags without an index.
        uiState.proposedAddresses.forEachIndexed { index, address ->
            SelectionCard(
                title = address.streetAndHouseNumber,
                subtitle = address.zipAndCity,
                testTags = SelectionCardTestTags(
                    titleTestTag = "select address proposal street $index",
                    subtitleTestTag = "select address proposal city $index",
                    checkboxTestTag = "select address icon $index",
                ),
                onClick = {
                    onEvent(AddressSelected(address))
                    scope.launch {
                        // The event goes out before hiding starts; hide() suspends, so it runs in
                        // this composable's scope instead of blocking the click.
                        bottomSheetState.hide()
                    }
                }
            )

        }
    }
}

@Composable
fun AddressSelectionHint(uiState: AddressUiState) {
    // Falls back to the default hint when the state supplies none.
    val hint = stringResource(uiState.hintRes ?: R.string.address_check_hint)
    InfoBox(
        text = hint,
        testTags = InfoBoxTestTags(
            iconTestTag = "select address info icon",
            textTestTag = "select address info text",
        ),
        modifier = Modifier
            .padding(top = Config.spacing.PaddingVertical10),
        iconColor = ThemeColors.palette.infoIcon,
        textColor = ThemeColors.palette.infoText,
        backgroundColor = ThemeColors.palette.infoBackground,
    )
}

@Composable
fun OriginalAddress(
    uiState: AddressUiState,
    bottomSheetState: TalvovioBottomSheetState,
    onEvent: (SelectAddressViewEvent) -> Unit
) {
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier
            .padding(top = Config.spacing.PaddingVertical20),
        verticalArrangement = Arrangement.spacedBy(Config.spacing.PaddingVertical10),
        horizontalAlignment = Alignment.Start
    ) {
        // Falls back to the default headline when the state supplies none.
        Text(
            text = stringResource(uiState.originalAddressHeadlineRes ?: R.string.address_check_original_address_headline),
            style = Config.typography.TextLarge.copy(color = ThemeColors.palette.headline),
            modifier = Modifier.testTag("select address headline original"),
        )

        SelectionCard(
            title = uiState.originalAddress.streetAndHouseNumber,
            subtitle = uiState.originalAddress.zipAndCity,
            testTags = SelectionCardTestTags(
                titleTestTag = "select address proposal street",
                subtitleTestTag = "select address proposal city",
                checkboxTestTag = "select address icon",
            ),
            onClick = {
                onEvent(AddressSelected(uiState.originalAddress))
                scope.launch {
                    bottomSheetState.hide()
                }
            }
        )
    }
}

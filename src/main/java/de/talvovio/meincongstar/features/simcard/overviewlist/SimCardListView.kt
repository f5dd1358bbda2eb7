/*
 * Shows the user's SIM cards in a Compose grid, with a headline, a tile for adding a card and a
 * loading indicator. The view-model overload collects the view model's UI state and passes it,
 * with handleEvent as the callback, to the stateless overload. That overload wraps the content in
 * the theme, a background surface and a ProgressLayout. The content function chooses the column
 * count and item sizing, and SimCardGrid renders the rows. User actions go back up through onEvent
 * as Select, Add or ScrollPositionChanged events.
 */
package de.talvovio.meincongstar.features.simcard.overviewlist

import android.annotation.SuppressLint

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import de.talvovio.meincongstar.core.ui.MainTheme
import de.talvovio.meincongstar.core.ui.components.ProgressLayout
import de.talvovio.meincongstar.core.ui.components.RowHeightState
import de.talvovio.meincongstar.core.ui.components.chainIf
import de.talvovio.meincongstar.core.ui.components.forceRowHeight
import de.talvovio.meincongstar.core.util.rememberLazyGridScrollPosition
import de.talvovio.meincongstar.features.simcard.shared.SimCardItemView
import de.talvovio.penny.R

import obfuscated.FairTheme
import obfuscated.SimCard
import obfuscated.SimCardDetail
import obfuscated.SimCardItem
import obfuscated.SimCardListUiState

@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@Composable
fun SimCardListView(uiState: SimCardListUiState, onEvent: (SimCardListEvent) -> Unit) = MainTheme {
    Surface(
        modifier = Modifier
            .fillMaxSize()
            .testTag("sim card root"),
        color = FairTheme.colors.background
    ) {
        // The grid content is passed as the trailing lambda, and ProgressLayout receives both the
        // progress state and the event callback.
        ProgressLayout(uiState.progressState, onEvent = onEvent) {
            SimCardListViewContent(uiState, onEvent)
        }
    }
}

@Composable
fun SimCardListView(viewModel: SimCardListViewModel) {
    // collectAsState makes this composable recompose whenever the view model publishes a new
    // state, and each pass hands the latest value down.
    SimCardListView(
        uiState = viewModel.uiState.collectAsState().value,
        viewModel::handleEvent
    )
}

@Composable
fun SimCardListViewContent(uiState: SimCardListUiState, onEvent: (SimCardListEvent) -> Unit) {
    val resources = LocalContext.current.resources
    val baseMargin = dimensionResource(R.dimen.default_horizontal_half_margin)
    val simCards = uiState.simCards

    // Exactly one entry gives a single full-width column, and any other count, including zero,
    // gives two columns.
    val gridSize = if (simCards.size == 1) 1 else 2

    // The item modifier is built here because its sizing depends on whether the list holds a
    // single entry.
    SimCardGrid(
        uiState,
        gridSize,
        baseMargin,
        onEvent,
        itemModifier = Modifier
            .chainIf(
                condition = uiState.simCards.size == 1,
                other = {
                    Modifier
                        .widthIn(min = 265.dp)
                        .padding(horizontal = with(resources) {
                            if (simCards.size == 1) {
                                // The side padding scales the half margin by 20 on tablets and by
                                // 9 elsewhere. For example, an 8.dp half margin gives 160.dp or
                                // 72.dp on each side, while widthIn keeps the card at least 265.dp
                                // wide.
                                baseMargin
                                    .times(if (getBoolean(R.bool.isTablet)) 20f else 9f)
                            } else {
                                0.dp
                            }
                        })
                }
            ),
    )
}

@Composable
fun SimCardGrid(
    uiState: SimCardListUiState,
    gridSize: Int,
    baseMargin: Dp,
    onEvent: (SimCardListEvent) -> Unit,
    modifier: Modifier = Modifier,
    itemModifier: Modifier = Modifier
) {
    val simCards = uiState.simCards
    // The state is keyed on uiState, so a new state object starts with a fresh RowHeightState
    // instead of reusing heights recorded for earlier items.
    val rowHeightState = remember(uiState) {
        RowHeightState()
    }

    // Grid and item spacing are both twice the half margin. The caller's modifier is applied
    // before the fill and padding defined here.
    LazyVerticalGrid(
        GridCells.Fixed(gridSize),
        modifier = Modifier
            .then(modifier)
            .fillMaxSize()
            .padding(
                horizontal = dimensionResource(R.dimen.default_horizontal_margin),
                vertical = dimensionResource(de.talvovio.penny.R.dimen.default_vertical_margin)
            )
            .testTag("multisim overview items"),
        verticalArrangement = Arrangement.spacedBy(baseMargin * 2),
        horizontalArrangement = Arrangement.spacedBy(baseMargin * 2),
        // Scroll position changes are reported as events
        state = rememberLazyGridScrollPosition(uiState.scrollPosition) { scrollPosition ->
            onEvent(SimCardListEvent.ScrollPositionChanged(scrollPosition))
        },
    ) {
        // With no entries the headline is left out, so only the loading indicator can appear.
        if (simCards.isNotEmpty()) {
            item(span = { GridItemSpan(gridSize) }) {
                Text(
                    text = buildAnnotatedString {
                        // The headline is the localized label, then a space, then headlineValue in
                        // bold.
                        append(stringResource(R.string.sim_manage_headline))
                        append(" ")
                        withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                            append(uiState.headlineValue)
                        }
                    },
                    modifier = Modifier.testTag("multisim overview headline"),
                    color = FairTheme.colors.text,
                    style = FairTheme.typography.headline
                )
            }
        }

        // Cells are tagged and registered with rowHeightState under their list index, so the
        // identifiers follow position rather than card identity.
        itemsIndexed(simCards) { index, simCard: SimCardItem ->
            when (simCard) {
                is SimCard -> {
                    SimCardItemView(
                        modifier = itemModifier
                            .testTag("multisim overview item index $index")
                            .forceRowHeight(rowHeightState, index.toString()),
                        simCard = simCard,
                        onClick = { onEvent(SimCardListEvent.Select(simCard)) }
                    )
                }

                is SimCardDetail -> {
                    // A SimCardDetail entry is drawn as the add tile, and tapping it sends Add
                    // without passing the entry.
                    AddSimCardView(
                        modifier = itemModifier
                            .forceRowHeight(rowHeightState, index.toString()),
                        onClick = { onEvent(SimCardListEvent.Add) }
                    )
                }
            }
        }
        // The loading indicator comes after all entries and spans every column, so it sits on its
        // own row at the bottom.
        if (uiState.isLoadingMore) {
            item(span = { GridItemSpan(gridSize) }) {
                CircularProgressIndicator()
            }
        }
    }
}

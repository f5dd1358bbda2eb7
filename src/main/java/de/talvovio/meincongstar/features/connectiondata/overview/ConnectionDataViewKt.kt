/*
 * Renders the connection-data screen: a stateful entry point pulls the UI state from a
 * screen-scoped view model and hands it to a stateless overload, which wraps everything in the
 * themed progress layout. When items exist they are shown in a lazy list styled as one card. The
 * first lazy item also carries the column header, and every record row splits into three weighted
 * columns. The column composables share one accessibility numbering scheme that derives each
 * cell's traversal index from the record index, so header and cells are read in a fixed order.
 */
package de.talvovio.meincongstar.features.connectiondata.overview

import android.annotation.SuppressLint
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.traversalIndex
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.talvovio.meincongstar.core.ui.LocalScreen
import androidx.compose.material.Divider
import de.talvovio.meincongstar.core.ui.components.ProgressLayout
import de.talvovio.meincongstar.core.ui.fairtheme.FairThemeContainer
import de.talvovio.penny.R
import obfuscated.ConnectionDataItem
import obfuscated.ConnectionDataUiState
import obfuscated.FairTheme

/**
 * Top-level, so it is built once and shared by every cell Text that uses it rather than recomputed
 * per composition.
 */
val defaultTextStyle = FairTheme.typography.body.copy(color = FairTheme.colors.textPrimary)

/**
 * Stateful entry point that wires the view model into the stateless overload below.
 */
@Composable
fun ConnectionDataView() {
    val screen = LocalScreen.current
    val viewModel: ConnectionDataViewModel by screen.viewModels()
    // Collection follows the lifecycle, so state updates are only observed while the screen is at
    // least started.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    ConnectionDataView(
        uiState = uiState,
        onEvent = viewModel::onEvent
    )
}

/**
 * Stateless overload, usable from previews and tests by passing a state and an event sink
 * directly.
 */
@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@Composable
fun ConnectionDataView(
    uiState: ConnectionDataUiState,
    onEvent: (OverviewEvent) -> Unit,
) {
    FairThemeContainer {
        ProgressLayout(
            progressState = uiState.state,
            onEvent = onEvent,
            content = {
                if (uiState.items.isNotEmpty()) {
                    // A non-empty item list always wins; showIsEmptyMessage is consulted only when
                    // the list is empty, and if it is false the content area stays blank.
                    RecordsList(
                        records = uiState.items,
                    )
                } else if (uiState.showIsEmptyMessage) {
                    EmptyView()
                }
            }
        )
    }
}

/**
 * First text line of the middle column; date is announced through its separate content
 * description, while time is read as shown.
 */
@Composable
fun DateAndTime(
    date: String,
    dateContentDescription: String,
    time: String,
    index: Int,
    totalRecordsCount: Int,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = date,
            style = defaultTextStyle,
            modifier = Modifier
                .testTag("second column date $index")
                .semantics {
                    // Replaces the spoken text with the supplied description, so a screen reader
                    // reads it instead of the raw date string.
                    this.contentDescription = dateContentDescription
                    // Screen reader order: each record's cells are offset from a per-record base
                    traversalIndex = (index * 5).toFloat() + 8
                }
        )
        Text(
            text = time,
            style = defaultTextStyle,
            modifier = Modifier
                .testTag("first column time $index")
                .padding(top = FairTheme.dimensions.spacingSmall)
                .semantics {
                    // Time comes right after the date of the same record, for example 5*2+9 = 19
                    // for record 2.
                    traversalIndex = (index * 5).toFloat() + 9
                }
        )
    }
}

/**
 * Left column: an icon above its unit label.
 */
@Composable
fun IconAndUnit(
    icon: Int,
    unit: String,
    index: Int,
    totalRecordsCount: Int,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(FairTheme.dimensions.spacingSmall),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Null description keeps the decorative icon out of accessibility, leaving the unit text
        // to speak for the row type.
        Image(
            painter = painterResource(id = icon),
            contentDescription = null,
            modifier = Modifier
                .testTag("first column icon $index")
                .size(FairTheme.dimensions.spacingLarge),
            colorFilter = ColorFilter.tint(FairTheme.colors.textPrimary)
        )
        Text(
            text = unit,
            style = defaultTextStyle,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .testTag("first column text $index")
                .padding(start = FairTheme.dimensions.spacingSmall)
                .semantics {
                    // Lowest offset in a record, so the unit is read first: record 0 gets 7,
                    // record 1 gets 12.
                    traversalIndex = (index * 5).toFloat() + 7
                }
        )
    }
}


/**
 * Right column: target number over the amount, the last two cells read per record.
 */
@Composable
fun NumberAndAmount(
    number: String,
    amount: String,
    amountContentDescription: String,
    index: Int,
    totalRecordsCount: Int,
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier) {
        Text(
            text = number,
            style = defaultTextStyle,
            modifier = Modifier
                .testTag("third column number $index")
                .semantics {
                    // Offsets 7 through 11 are consecutive, so each record occupies five indices
                    // and record 0 (7 to 11) never overlaps record 1 (12 to 16) or the header (2
                    // to 4).
                    traversalIndex = (index * 5).toFloat() + 10
                }
        )
        Text(
            text = amount,
            style = defaultTextStyle,
            modifier = Modifier
                .testTag("third column amount $index")
                .padding(top = FairTheme.dimensions.spacingSmall)
                .semantics {
                    // Last cell of a record, for example 5*1+11 = 16 for record 1, and spoken
                    // through its own description rather than the shown amount.
                    traversalIndex = (index * 5).toFloat() + 11
                    this.contentDescription = amountContentDescription
                },
        )
    }
}

/**
 * Square tappable settings icon whose touch area matches the theme's button height.
 */
@Composable
fun SettingsLink(
    onClick: () -> Unit
) {
    // Clip comes before clickable, so the press indication is bounded by the rounded corners.
    Box(
        modifier = Modifier
            .size(FairTheme.dimensions.buttonHeight)
            .clip(RoundedCornerShape(FairTheme.dimensions.cornerRadius))
            .clickable(role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_settings),
            contentDescription = stringResource(R.string.connection_data_title_settings),
            modifier = Modifier.testTag("toolbar settings icon"),
            tint = FairTheme.colors.icon
        )
    }
}

/**
 * Centered info icon and message shown when there are no records and the state asks for the empty
 * message.
 */
@Composable
fun EmptyView() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.padding(FairTheme.dimensions.xl)
        ) {
            // Unlike the row icons this image has a description, so it is announced on its own.
            Image(
                painter = painterResource(id = R.drawable.fair_info_circle_outlined),
                contentDescription = stringResource(R.string.content_description_info_symbol),
                modifier = Modifier
                    .size(FairTheme.dimensions.logoHeight)
                    .testTag("empty view image")
                    .align(Alignment.CenterHorizontally),
                colorFilter = ColorFilter.tint(FairTheme.colors.textPrimary)
            )
            Text(
                text = stringResource(R.string.connection_data_empty_list),
                modifier = Modifier
                    .padding(top = FairTheme.dimensions.spacingMedium)
                    .testTag("empty view text"),
                style = FairTheme.typography.body.copy(color = FairTheme.colors.textPrimary)
            )
        }
    }
}

/**
 * One record: a divider followed by a three-column row whose weights match the header's, so cells
 * line up under their titles.
 */
@Composable
fun Record(
    item: ConnectionDataItem,
    index: Int,
    istLastItem: Boolean,
    totalRecordsCount: Int,
    contentPadding: Dp,
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier.testTag("list item $index")) {
        // Drawn above every record, including the first, which separates it from the header.
        Divider(
            modifier = Modifier
                .padding(horizontal = contentPadding, vertical = FairTheme.dimensions.spacingLarge)
                .testTag("list divider $index"),
            color = FairTheme.colors.divider
        )
        // Only the last row gets bottom padding, giving the card's rounded bottom edge space below
        // the final row.
        Row(
            Modifier
                .padding(
                    start = contentPadding,
                    end = contentPadding,
                    bottom = if (istLastItem) {
                        FairTheme.dimensions.spacingLarge
                    } else {
                        0.dp
                    }
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weights 0.4, 0.4 and 0.7 sum to 1.5, so the columns take 4/15, 4/15 and 7/15 of the
            // row width.
            IconAndUnit(
                icon = item.icon,
                unit = item.unit,
                index = index,
                totalRecordsCount = totalRecordsCount,
                modifier = Modifier
                    .weight(0.4f)
                    .offset(x = -FairTheme.dimensions.spacingMedium)
            )

            // The start padding here matches the header's second title, keeping date and its
            // heading aligned.
            DateAndTime(
                date = item.date,
                dateContentDescription = item.dateContentDescription,
                time = item.time,
                index = index,
                totalRecordsCount = totalRecordsCount,
                modifier = Modifier
                    .padding(start = FairTheme.dimensions.spacingMedium)
                    .weight(0.4f)
            )

            NumberAndAmount(
                number = item.number,
                amount = item.amount,
                amountContentDescription = item.amountContentDescription,
                index = index,
                totalRecordsCount = totalRecordsCount,
                modifier = Modifier.weight(0.7f)
            )
        }
    }
}

/**
 * Column titles with the same weights as the record row, drawn as the rounded top of the card.
 */
@Composable
fun RecordsHeader(
    contentPadding: Dp,
    modifier: Modifier = Modifier
) {
    val headerStyle = FairTheme.typography.label.copy(color = FairTheme.colors.textSecondary)
    Row(
        modifier = modifier
            .padding(start = contentPadding, top = contentPadding, end = contentPadding),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(R.string.connection_data_list_type_title),
            modifier = Modifier
                .testTag("header first column")
                .weight(0.4f)
                .padding(start = FairTheme.dimensions.spacingSmall)
                .semantics {
                    // Indices 2 to 4 place the three titles before the first record's cells, which
                    // start at 7.
                    traversalIndex = 2.toFloat()
                },
            style = headerStyle
        )
        Text(
            text = stringResource(R.string.connection_data_list_date_title),
            modifier = Modifier
                .testTag("header second column")
                .padding(start = FairTheme.dimensions.spacingMedium)
                .weight(0.4f)
                .semantics {
                    traversalIndex = 3.toFloat()
                },
            style = headerStyle
        )

        Text(
            text = stringResource(R.string.connection_data_list_target_number_title),
            modifier = Modifier
                .testTag("header third column")
                .weight(0.7f)
                .semantics {
                    traversalIndex = 4.toFloat()
                },
            style = headerStyle
        )
    }
}

/**
 * Stacks header and records in a lazy list; the shared horizontal xl padding and card background
 * make them appear as one card.
 */
@Composable
fun RecordsList(records: List<ConnectionDataItem>) {
    Column(modifier = Modifier.testTag("list container")) {
        val listItemContentPadding = FairTheme.dimensions.spacingLarge
        LazyColumn {
            // The header is emitted inside the first item rather than as its own item, so it is
            // shown only when records is non-empty and scrolls away with the first row.
            itemsIndexed(records) { index, item ->
                if (index == 0) {
                    // Padding is applied before background, so the xl margin stays outside the
                    // card colour and only the top corners are rounded.
                    RecordsHeader(
                        contentPadding = listItemContentPadding,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                start = FairTheme.dimensions.xl,
                                top = FairTheme.dimensions.xl,
                                end = FairTheme.dimensions.xl
                            )
                            .background(
                                FairTheme.colors.cardBackground,
                                RoundedCornerShape(
                                    FairTheme.shapes.card,
                                    FairTheme.shapes.card,
                                    0.dp,
                                    0.dp
                                )
                            )
                    )
                }
                // With a single record, index 0 is both first and last, so that item carries the
                // header and the rounded bottom.
                val isLast = index == records.lastIndex
                // Middle rows get square corners so their backgrounds join into one continuous
                // card.
                val bottomCorner = if (isLast) FairTheme.shapes.card else 0.dp
                // Bottom xl padding only on the last item leaves space after the card, matching
                // the xl gap above the header.
                Record(
                    item = item,
                    index = index,
                    istLastItem = isLast,
                    totalRecordsCount = records.size,
                    contentPadding = listItemContentPadding,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = FairTheme.dimensions.xl,
                            top = 0.dp,
                            end = FairTheme.dimensions.xl,
                            bottom = if (isLast) FairTheme.dimensions.xl else 0.dp
                        )
                        .background(
                            FairTheme.colors.cardBackground,
                            RoundedCornerShape(0.dp, 0.dp, bottomCorner, bottomCorner)
                        )
                )
            }
        }
    }
}

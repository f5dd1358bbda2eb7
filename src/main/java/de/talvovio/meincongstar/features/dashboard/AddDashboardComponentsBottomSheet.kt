/*
 * Builds the bottom sheet for adding dashboard components: a two-column grid holding a header and
 * then, for each category, a full-width title followed by that category's components. The sheet
 * state follows the visible flag through a launched effect. The sheet stays composed as long as
 * visible is true or its state is not Hidden. Each component draws itself in selection mode. A
 * click sends ShowComponent for its id and then SwitchToEditMode through onEvent, and dismissing
 * the sheet also sends SwitchToEditMode.
 */
package de.talvovio.meincongstar.features.dashboard

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.BottomSheet
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.TalvovioBottomSheetValue
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.rememberTalvovioBottomSheetState
import de.talvovio.penny.R

import obfuscated.ClickAction
import obfuscated.DisplayOptions
import kotlinx.collections.immutable.ImmutableMap as LT
import obfuscated.FairTheme
import obfuscated.SelectionMode

/**
 * This bottom sheet allows the user to add new components to the dashboard.
 *
 * @param visible Whether the bottom sheet should be visible.
 * @param groupedAddableComponents The components that can be added to the dashboard, grouped by category.
 * @param initialSheetState The initial state of the bottom sheet.
 * @param onEvent Event listener for dashboard events.
 */
@Composable
fun AddDashboardComponentsBottomSheet(
    visible: Boolean,
    groupedAddableComponents: LT<String, List<DashboardScreen.ComponentItem>>,
    initialSheetState: TalvovioBottomSheetValue = TalvovioBottomSheetValue.Hidden,
    onEvent: (DashboardScreen.UiEvent) -> Unit
) {
    // The state is remembered, so initialSheetState is only read on first composition; later
    // changes to that argument are ignored.
    val sheetState = rememberTalvovioBottomSheetState(
        initialValue = initialSheetState
    )
    // Keyed on visible, so the effect restarts in a new coroutine each time the flag changes and
    // cancels any run still in progress.
    LaunchedEffect(visible) {
        if (visible) {
            // Becoming visible calls toggle() rather than a direct show, so the resulting value
            // depends on the state the sheet is in at that moment.
            sheetState.toggle()
        } else {
            // Also runs on the first composition when visible starts out false, which keeps an
            // initial non-hidden state from lingering.
            sheetState.hide()
        }
    }
    // the sheet takes at most 85% of the screen height
    val maxHeight = LocalConfiguration.current.screenHeightDp * 0.85

    // Once visible turns false, the sheet stays in composition while its current value still
    // reports something other than Hidden, so the hide call in the effect still has a composed
    // sheet to act on.
    if (visible || sheetState.getCurrentValue() != TalvovioBottomSheetValue.Hidden) {
        // The dismiss lambda is remembered per onEvent, so the same instance is passed on every
        // recomposition until the callback changes. The grid is capped at maxHeight; for example,
        // an 800 dp tall screen gives 680 dp.
        BottomSheet(
            sheetState = sheetState,
            onDismiss = remember(onEvent) {
                { onEvent(DashboardScreen.UiEvent.SwitchToEditMode) }
            },
            modifier = Modifier.testTag("add dashboard components bottom sheet"),
            sheetContent = {
                val spacing = FairTheme.spacing
                AnimatedVerticalGrid(
                    columns = 2,
                    horizontalSpacing = spacing.gridSpacing,
                    verticalSpacing = spacing.itemSpacing,
                    modifier = Modifier
                        .padding(
                            bottom = spacing.gridSpacing
                        )
                        .heightIn(max = maxHeight.dp),
                    contentPadding = PaddingValues(
                        start = spacing.sheetPadding,
                        end = spacing.sheetPadding,
                        bottom = spacing.gridSpacing
                    ),
                    animate = false
                ) {
                    // A span of 2 with two columns makes the header fill a whole row, so the first
                    // category always starts on a new row.
                    item(
                        key = "header",
                        span = 2
                    ) {
                        AddComponentsHeader()
                    }
                    // Categories appear in the map's iteration order. The index is passed on only
                    // so the first category can leave out its top spacing. The category text
                    // doubles as the item key.
                    groupedAddableComponents.entries.forEachIndexed { index, (category, components) ->
                        item(
                            key = category,
                            span = 2
                        ) {
                            // The category title also spans both columns, so a component never
                            // shares a row with the title of the next category.
                            CategoryHeader(
                                index = index,
                                category = category
                            )
                        }
                        // Each component is keyed by its description id and takes description.span
                        // cells. The grid's contentModifier is handed through so the grid's own
                        // modifiers reach the component's content.
                        components.forEach { componentState ->
                            item(
                                key = componentState.description.id,
                                span = componentState.description.span
                            ) { contentModifier ->
                                AddableDashboardComponent(
                                    componentState = componentState,
                                    contentModifier = contentModifier,
                                    onEvent = onEvent
                                )
                            }
                        }
                    }
                }
            }
        )
    }
}

/**
 * Header for the add component bottom sheet.
 */
@Composable
internal fun AddComponentsHeader() {
    // Vertical order: headerSpacing, title, textSpacing, subtitle, then sheetPadding below to
    // separate the header from the first category.
    Column(
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(
            Modifier.height(
                FairTheme.spacing.headerSpacing
            )
        )
        Text(
            modifier = Modifier.testTag("add component title"),
            text = stringResource(R.string.dashboard_add_components_title),
            style = FairTheme.typography.title.copy(
                color = FairTheme.colors.textColor
            )
        )
        Spacer(
            Modifier.height(
                FairTheme.spacing.textSpacing
            )
        )
        Text(
            modifier = Modifier.testTag("add component subttitle"),
            text = stringResource(R.string.dashboard_add_components_subtitle),
            style = FairTheme.typography.body.copy(
                color = FairTheme.colors.textColor
            )
        )
        Spacer(
            Modifier.height(
                FairTheme.spacing.sheetPadding
            )
        )

    }
}

/**
 * Represents a single category in the [AddDashboardComponentsBottomSheet].
 */
@Composable
internal fun CategoryHeader(
    index: Int,
    category: String
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Only categories after the first get sectionSpacing above them, because the header's
        // bottom spacer already separates the first one.
        if (index > 0) {
            Spacer(
                modifier = Modifier.height(
                    FairTheme.spacing.sectionSpacing
                )
            )
        }
        Text(
            modifier = Modifier.testTag("add component category $category"),
            text = category,
            style = FairTheme.typography.sectionTitle.copy(
                color = FairTheme.colors.textColor
            )
        )
        Spacer(
            modifier = Modifier.height(
                FairTheme.spacing.itemSpacing
            )
        )
    }
}

/**
 * Represents a single component in the [AddDashboardComponentsBottomSheet].
 * The component is shown in selection mode; clicking it adds it to the
 * dashboard and switches back to edit mode.
 */
@Composable
internal fun AddableDashboardComponent(
    componentState: DashboardScreen.ComponentItem,
    contentModifier: Modifier = Modifier,
    onEvent: (DashboardScreen.UiEvent) -> Unit
) {
    // Read here, outside the semantics block, because stringResource is composable and cannot be
    // called inside that lambda.
    val fakeDataHint = stringResource(R.string.dashboard_components_fake_data)
    // Semantics is appended after the grid's modifier, so the grid-supplied modifiers run first
    // and the fake-data hint becomes the content description.
    val actualModifier = contentModifier
        .semantics {
            contentDescription = fakeDataHint
        }
    // numCells matches the grid span, so the component lays itself out for the width it was given.
    // The click sends two events in order, showing the component before leaving selection.
    componentState.component.Content(
        DisplayOptions(
            numCells = componentState.description.span,
            componentId = componentState.description.id,
            displayMode = SelectionMode.Selection,
            onClick = ClickAction(
                icon = {
                    Icon(imageVector = Icons.Default.Add, contentDescription = null)
                },
                contentDescriptionRes = R.string.dashboard_content_description_add_component,
                onClick = {
                    // Make the component visible
                    onEvent(DashboardScreen.UiEvent.ShowComponent(componentState.description.id))
                    // and switch back to edit mode
                    onEvent(DashboardScreen.UiEvent.SwitchToEditMode)
                }
            ),
            modifier = actualModifier
        )
    )
}

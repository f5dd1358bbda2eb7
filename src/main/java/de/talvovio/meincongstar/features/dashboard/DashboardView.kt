/*
 * Builds the dashboard screen in Compose: a header strip, and a pull-to-refresh body holding a
 * two-column animated grid of components, a bottom sheet for adding components, and an eSIM
 * floating button. DashboardView reads everything from DashboardScreen.UiState and sends every
 * user action back through onEvent, so the composables keep only UI-local state. Each grid item
 * reports its on-screen rectangle into a shared map, which the drag-and-drop target reads to work
 * out reordering in EDIT and ADD_COMPONENTS modes. A pair of focus requesters links the last
 * visible grid item and the eSIM button in both directions for keyboard and D-pad navigation.
 * PreventAutomaticDownScrolling jumps the grid back to the top when new components arrive in
 * NORMAL mode.
 */
package de.talvovio.meincongstar.features.dashboard

import android.content.ClipData
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.draganddrop.dragAndDropSource
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draganddrop.DragAndDropTransferData
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.times
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.talvovio.meincongstar.core.ui.LocalScreen
import de.talvovio.meincongstar.core.ui.components.LifecycleEvent as LifecycleEventEffect
import de.talvovio.meincongstar.core.ui.components.chainIf
import de.talvovio.meincongstar.core.ui.components.debounceClickable
import de.talvovio.meincongstar.core.ui.components.fairtheme.contractselection.ContractSelectionHeader
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.fairShadow
import de.talvovio.meincongstar.core.ui.fairtheme.FairThemeContainer
import de.talvovio.meincongstar.core.ui.pulltorefresh.FairPullRefreshIndicator
import de.talvovio.meincongstar.core.ui.pulltorefresh.FairPullRefreshIndicatorSize
import de.talvovio.meincongstar.core.ui.pulltorefresh.pullRefreshContentOffset
import de.talvovio.meincongstar.features.esim.ESimFabStateContent
import de.talvovio.meincongstar.features.esim.ESimState
import de.talvovio.meincongstar.features.esim.ESimViewModel
import de.talvovio.penny.R
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.plus
import kotlinx.collections.immutable.toPersistentMap
import obfuscated.ClickAction as ComponentClickAction
import obfuscated.DisplayOptions as ComponentConfig
import obfuscated.SelectionMode as ComponentDragState
import obfuscated.DashboardHeaderStyle
import obfuscated.DisabledOverlayStyle
import obfuscated.FairPullRefreshColors
import obfuscated.FairTheme
import obfuscated.rememberCachingFocusRequesterFactory

/**
 * Lays out the contract selection header in a padded row; the winback icon is appended only when
 * state.winbackIcon is non-null, and tapping it sends WinbackIconClicked through
 * debounceClickable.
 */
@Composable
fun DashboardHeader(
    state: DashboardScreen.UiState,
    modifier: Modifier = Modifier,
    onEvent: (DashboardScreen.UiEvent) -> Unit
) {
    val dimensions = FairTheme.spacing
    Box(
        modifier = modifier
            .background(DashboardHeaderStyle.background.color)
            .padding(top = dimensions.xl)
    ) {
        Row(modifier = Modifier.padding(start = dimensions.l, end = dimensions.l)) {
            var contractSelectionHeaderHeight by remember { mutableIntStateOf(0) }
            ContractSelectionHeader(
                modifier = Modifier
                    .weight(1f, true)
                    .onSizeChanged { contractSelectionHeaderHeight = it.height }
            )
            // With a null icon nothing is added, and weight(1f, true) lets the contract header
            // fill the whole row width.
            state.winbackIcon?.let { icon ->
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .padding(start = dimensions.s, bottom = dimensions.l)
                        .debounceClickable {
                            onEvent(DashboardScreen.UiEvent.WinbackIconClicked)
                        }
                ) {
                    Image(
                        painter = painterResource(icon),
                        contentDescription = "Optionsmen\u00fc",
                        modifier = Modifier
                            .testTag("winback icon")
                            .size(dimensions.xl)
                    )
                }
            }
        }
    }
}

/**
 * Composes the refreshable dashboard body and the eSIM button; the mode from state decides
 * drag-and-drop, the add sheet, the edit overlays and whether the button exists.
 */
@OptIn(ExperimentalMaterialApi::class, ExperimentalComposeUiApi::class)
@Composable
fun DashboardView(
    state: DashboardScreen.UiState,
    onEvent: (DashboardScreen.UiEvent) -> Unit
) {
    // Set by onFocusChanged on the content box below and used to hide the eSIM button while focus
    // is anywhere inside the dashboard content.
    var mainContentHasFocus by remember { mutableStateOf(false) }
    val mode = state.mode

    FairThemeContainer {
        // A user pull counts as a refresh once it passes three indicator heights; it sends a
        // Refresh that invalidates the cache and shows the indicator, while state.isRefreshing
        // drives the spinner.
        val pullToRefreshState = rememberPullRefreshState(
            state.isRefreshing,
            { onEvent(DashboardScreen.UiEvent.Refresh(invalidateCache = true, showPullRefreshIndicator = true)) },
            3 * FairPullRefreshIndicatorSize
        )

        // Every resume sends a silent Refresh that keeps the cache and shows no indicator, unlike
        // the pull gesture above.
        LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
            onEvent(
                DashboardScreen.UiEvent.Refresh(
                    invalidateCache = false, showPullRefreshIndicator = false
                )
            )
        }

        Box(
            modifier = Modifier
                .pullRefresh(pullToRefreshState)
                .fillMaxSize()
        ) {
            // One requester targets the eSIM button; the other is moved onto whichever grid entry
            // is currently the last visible one, so the two can point at each other.
            val (esimFabFocusRequester, lastVisibleMainItemFocusRequester) =
                FocusRequester.rememberCachingFocusRequesterFactory()

            val screen = LocalScreen.current
            // The eSIM view model is resolved from the current screen and collected with lifecycle
            // awareness; only an ESimState.Visible state counts as a visible button.
            val eSimViewModel by screen.viewModels<ESimViewModel>()
            val isEsimFabVisible =
                eSimViewModel.state.collectAsStateWithLifecycle().value is ESimState.Visible

            Column(
                modifier = Modifier
                    .testTag("scrollable area")
                    .focusable()
                    .focusProperties {
                        // The eSIM button is composed only in NORMAL mode, so the exit redirect is
                        // installed only when that mode holds and the button state is visible.
                        if (isEsimFabVisible && mode == DashboardViewModel.Mode.NORMAL) {
                            // Leaving the content forwards, right or down moves the focus to the eSIM button
                            exit = { focusDirection ->
                                when (focusDirection) {
                                    // Previous, Up and Left return FocusRequester.Default, leaving
                                    // the usual focus search in place for those directions.
                                    FocusDirection.Next, FocusDirection.Right, FocusDirection.Down -> esimFabFocusRequester
                                    else -> FocusRequester.Default
                                }
                            }
                        }
                    }
                    .fillMaxSize()
            ) {
                // hasFocus is true when this box or any descendant holds focus, so moving between
                // grid items keeps the flag set.
                Box(
                    modifier = Modifier
                        .onFocusChanged { mainContentHasFocus = it.hasFocus }
                        .fillMaxSize()
                ) {
                    val dimensions = FairTheme.spacing
                    // While refreshing or pulling, the content is shifted down by 1.5 indicator
                    // heights converted to pixels; the top padding reserves the header height.
                    Column(
                        modifier = Modifier
                            .pullRefreshContentOffset(
                                with(LocalDensity.current) { FairPullRefreshIndicatorSize.toPx() } * 1.5f,
                                state.isRefreshing,
                                pullToRefreshState
                            )
                            .padding(top = DashboardHeaderStyle.height.size),
                        verticalArrangement = Arrangement.spacedBy(dimensions.m)
                    ) {
                        val displayedComponents = state.displayedComponents

                        // Keyed on displayedComponents, so any change to the list starts an empty
                        // map that the items refill as they are placed, dropping rectangles of
                        // removed ids.
                        var componentBounds by remember(displayedComponents) {
                            mutableStateOf(emptyMap<String, Rect>().toPersistentMap())
                        }
                        // The lambda reads the state when it is called, so the drag target sees
                        // the latest bounds at drop time rather than the map as it was during
                        // composition.
                        val componentBoundsProvider = { componentBounds }

                        // Drag-and-drop is off in NORMAL mode and on in both EDIT and
                        // ADD_COMPONENTS.
                        val isDragAndDropEnabled = mode in listOf(
                            DashboardViewModel.Mode.EDIT,
                            DashboardViewModel.Mode.ADD_COMPONENTS
                        )

                        val lazyGridState = rememberLazyGridState()
                        val coroutineScope = rememberCoroutineScope()

                        // derivedStateOf recomposes readers only when the last visible index
                        // actually changes, not on every scroll frame; an empty visible list
                        // yields 0.
                        val lastVisibleItemIndex by remember {
                            derivedStateOf {
                                lazyGridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
                            }
                        }

                        val contentPadding = PaddingValues(
                            start = dimensions.l,
                            end = dimensions.l,
                            bottom = dimensions.m
                        )

                        // Also used as the span of the configuration buttons item, so that item
                        // always fills a full row.
                        val numColumns = 2

                        // The drop target gets the grid state, a coroutine scope, the current
                        // components and the bounds provider, and reports a resulting reorder
                        // upward as ComponentsDragged.
                        AnimatedVerticalGrid(
                            numColumns,
                            dimensions.m,
                            dimensions.s,
                            Modifier
                                .addDragAndDropTargetModifier(
                                    lazyGridState = lazyGridState,
                                    coroutineScope = coroutineScope,
                                    components = displayedComponents,
                                    componentBoundsProvider = componentBoundsProvider,
                                    componentsDragged = {
                                        onEvent(DashboardScreen.UiEvent.ComponentsDragged(it))
                                    }
                                )
                                .fillMaxWidth(),
                            contentPadding,
                            lazyGridState,
                            isDragAndDropEnabled,
                        ) {
                            // Items are keyed by description.id, which keeps animations and bounds
                            // tied to the component rather than its position, and take their
                            // column span from the description.
                            displayedComponents.forEachIndexed { index, component ->
                                val componentId = component.description.id
                                item(componentId, component.description.span) { contentModifier ->
                                    val focusModifier = if (index == lastVisibleItemIndex) {
                                        contentModifier.focusRequester(lastVisibleMainItemFocusRequester)
                                    } else {
                                        contentModifier
                                    }
                                    val itemModifier = focusModifier.onGloballyPositioned {
                                        // Each placement adds or replaces this id's rectangle in
                                        // root coordinates; plus creates a new persistent map, and
                                        // writing it back to the state makes the change
                                        // observable.
                                        componentBounds = componentBounds + (componentId to it.boundsInRoot())
                                    }
                                    DashboardItem(component, mode, itemModifier, onEvent)
                                }
                            }
                            // This item sits at index displayedComponents.size, so with four
                            // components it is index 4 and gets the requester only when
                            // lastVisibleItemIndex is 4; it is added even when configuration is
                            // disabled, then rendering nothing.
                            item("configurationButtons", numColumns) { contentModifier ->
                                val itemModifier =
                                    contentModifier.chainIf({
                                        contentModifier.focusRequester(lastVisibleMainItemFocusRequester)
                                    }, lastVisibleItemIndex == displayedComponents.size)
                                if (state.dashboardConfigurationEnabled) {
                                    DashboardConfigurationButtons(
                                        mode = mode,
                                        hasAddableComponents = state.hasAddableComponents,
                                        modifier = itemModifier,
                                        onEvent = onEvent
                                    )
                                }
                            }
                        }

                        // Runs after the grid so its effect sees the same component list that was
                        // just laid out.
                        PreventAutomaticDownScrolling(mode, displayedComponents, lazyGridState)
                    }

                    // The sheet is shown only in ADD_COMPONENTS mode and offers
                    // state.availableComponents.
                    AddDashboardComponentsBottomSheet(
                        mode == DashboardViewModel.Mode.ADD_COMPONENTS,
                        state.availableComponents,
                        onEvent = onEvent
                    )

                    // Declared last in the box, so it draws over the content, centred at the top.
                    FairPullRefreshIndicator(
                        state.isRefreshing,
                        pullToRefreshState,
                        Modifier
                            .align(Alignment.TopCenter)
                            .testTag("refresh indicator"),
                        FairPullRefreshColors.Default.backgroundColor,
                        FairPullRefreshColors.Default.contentColor
                    )
                }
            }

            // The button exists only in NORMAL mode and is hidden while a dialog shows or focus is
            // inside the content; up, left and previous send focus back to the last visible grid
            // entry.
            if (mode == DashboardViewModel.Mode.NORMAL) {
                ESimFabStateContent(
                    modifier = Modifier
                        .focusRequester(esimFabFocusRequester)
                        .focusProperties {
                            up = lastVisibleMainItemFocusRequester
                            left = lastVisibleMainItemFocusRequester
                            previous = lastVisibleMainItemFocusRequester
                        },
                    visible = !state.isDialogShowing && !mainContentHasFocus,
                )
            }
        }
    }
}

/**
 * Renders one dashboard component, turning it into a long-press drag source with a remove button
 * when it is editable, or covering it with a click-blocking overlay when it is not.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun DashboardItem(
    component: DashboardScreen.ComponentItem,
    mode: DashboardViewModel.Mode,
    modifier: Modifier = Modifier,
    onEvent: (DashboardScreen.UiEvent) -> Unit,
) {
    val description = component.description
    // True only in EDIT mode for components that have an editConfig; in ADD_COMPONENTS mode no
    // item is draggable from here.
    val isDraggedItem = mode == DashboardViewModel.Mode.EDIT && description.editConfig != null
    val context = LocalContext.current

    // getSystemService may return null, and the safe call below then skips vibration without
    // affecting the drag.
    val vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)

    val actualModifier = modifier.focusable().chainIf({
        Modifier
            .dragAndDropSource {
                // A long press first vibrates for 50 ms on Android O and later, where
                // VibrationEffect exists, then starts a transfer whose ClipData label is the
                // component id and whose text is empty.
                detectTapGestures(onLongPress = {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator?.vibrate(
                            VibrationEffect.createOneShot(
                                50, VibrationEffect.DEFAULT_AMPLITUDE
                            )
                        )
                    }
                    startTransfer(
                        DragAndDropTransferData(
                            ClipData.newPlainText(description.id, "")
                        )
                    )
                })
            }
            .fairShadow(FairTheme.colors.shadow, RoundedCornerShape(FairTheme.shapes.card))
    }, isDraggedItem)

    // Editable items receive a ComponentClickAction wrapping a tinted cross icon whose click sends
    // RemoveComponent with this id; all other items pass null.
    val onClick = if (isDraggedItem) {
        ComponentClickAction(
            {
                val removeDescription = stringResource(R.string.dashboard_content_description_remove_component)
                Image(
                    painter = painterResource(R.drawable.ic_fair_cross_circle),
                    contentDescription = null,
                    modifier = Modifier
                        .debounceClickable(onClickLabel = removeDescription) {
                            onEvent(DashboardScreen.UiEvent.RemoveComponent(description.id))
                        }
                        .size(FairTheme.spacing.l)
                        .testTag(description.id + " remove card"),
                    colorFilter = ColorFilter.tint(FairTheme.colors.primary)
                )
            },
            null,
            null
        )
    } else {
        null
    }

    // Hands the component its span, id, Edit or Nominal drag state, the remove action and the
    // modifier carrying focus, drag source and shadow.
    val config = ComponentConfig(
        description.span,
        component.description.id,
        if (isDraggedItem) ComponentDragState.Edit else ComponentDragState.Nominal,
        onClick,
        actualModifier
    )

    Box(modifier = Modifier.padding(FairTheme.spacing.xs)) {
        // In EDIT mode a non-editable component is marked disabled for accessibility and covered
        // by a full-size overlay with an empty click handler that absorbs taps; in other modes it
        // renders plainly.
        if (mode == DashboardViewModel.Mode.EDIT && !isDraggedItem) {
            Box(modifier = Modifier.semantics(mergeDescendants = false) { disabled() }) {
                component.component.Content(config)
                // Overlay that swallows clicks on components that cannot be edited
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .debounceClickable(onClickLabel = "") {}
                        .background(DisabledOverlayStyle.background.color)
                )
            }
        } else {
            component.component.Content(config)
        }
    }
}

/**
 * Scrolls the grid to the top when components not seen before appear while the dashboard is in
 * NORMAL mode.
 */
@Composable
fun PreventAutomaticDownScrolling(
    mode: DashboardViewModel.Mode,
    displayedComponents: ImmutableList<DashboardScreen.ComponentItem>,
    lazyGridState: LazyGridState,
) {
    // Holds the list from the previous run of the effect, surviving recompositions.
    var previousDisplayedComponents by remember { mutableStateOf(displayedComponents) }

    // On first launch the list is compared with itself, so nothing scrolls; going from [A, B] to
    // [A, B, C] in NORMAL mode scrolls, while [A, B, C] to [A, C] or any change in EDIT mode does
    // not.
    LaunchedEffect(displayedComponents) {
        // Scroll back to the top when new components appear in normal mode
        if (mode == DashboardViewModel.Mode.NORMAL &&
            displayedComponents.any { it !in previousDisplayedComponents }
        ) {
            // Jumps without animation to the first item at offset 0; scrollToItem suspends inside
            // the effect's coroutine.
            lazyGridState.scrollToItem(0, 0)
        }
        // Updated after every change, including ones in other modes, so returning to NORMAL with
        // an unchanged list does not scroll.
        previousDisplayedComponents = displayedComponents
    }
}

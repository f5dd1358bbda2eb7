/*
 * Makes a dashboard composable a drag-and-drop target whose drop handling lives in a remembered
 * DashboardDragAndDropTarget, and keeps that object's component list and logical grid in step with
 * layout. Each new bounds map from the provider goes into a one-slot shared flow. The flow is
 * debounced by 50 ms, and each settled map is rebuilt into rows of grid slots: the components' own
 * slots plus empty slots in horizontal gaps and after a row's last component. When the target
 * reports a reorder, the callback is forwarded and a counter bumped, so the next settled bounds
 * reset the target's components and clear its dragging flag.
 */
package de.talvovio.meincongstar.features.dashboard

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.draganddrop.dragAndDropTarget
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.ImmutableMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import obfuscated.AppLogger
import androidx.compose.ui.geometry.Rect as ComponentBounds
import obfuscated.DragTargetComparator

@OptIn(ExperimentalFoundationApi::class)
fun Modifier.addDragAndDropTargetModifier(
    components: ImmutableList<DashboardScreen.ComponentItem>,
    componentBoundsProvider: () -> ImmutableMap<String, ComponentBounds>,
    lazyGridState: LazyGridState,
    coroutineScope: CoroutineScope,
    componentsDragged: (ImmutableList<DashboardScreen.ComponentItem>) -> Unit,
): Modifier = composed {
    val localDensity = LocalDensity.current
    val configuration = LocalConfiguration.current
    val screenHeight = with(LocalDensity.current) { configuration.screenHeightDp.dp.toPx() }
    val dragAndDropTarget =
        remember {
            // Remembered without keys, so the target is built once with the first density, screen
            // height, grid state, scope and bounds; later values reach it only through the fields
            // assigned below.
            DashboardDragAndDropTarget(
                localDensity = localDensity,
                screenHeight = screenHeight,
                lazyGridState = lazyGridState,
                coroutineScope = coroutineScope,
                initialComponents = components,
                componentBounds = componentBoundsProvider(),
            )
        }

    var currentComponents by remember { mutableStateOf(components) }
    var componentsChangedTrigger by remember { mutableIntStateOf(0) }

    LaunchedEffect(components) {
        currentComponents = components
        // Components are copied into the target only while it reports them uninitialized, so a new
        // list doesn't overwrite its ordering; the latest list waits in currentComponents until
        // the reset below.
        if (!dragAndDropTarget.componentsInitialized) {
            dragAndDropTarget.components = components
        }
        // Reassigned for every new list so the handler always calls the newest componentsDragged.
        dragAndDropTarget.onComponentsChanged = {
            componentsChangedTrigger++

            componentsDragged(it)
        }
    }

    val componentBoundsFlow =
        remember { MutableSharedFlow<Map<String, ComponentBounds>>(1, 0, BufferOverflow.DROP_OLDEST) }.also {
            // Keyed on the provider's result, so a map that doesn't equal the previous one
            // triggers a new emit.
            LaunchedEffect(componentBoundsProvider()) {
                it.tryEmit(componentBoundsProvider())
            }
        }

    val debouncingComponentBoundsFlow = remember {
        // A map passes only if no newer one follows within 50 ms, so bursts of layout passes
        // during a scroll or reorder collapse into one grid rebuild.
        componentBoundsFlow.debounce(50)
    }
    LaunchedEffect(Unit) {
        launch {
            debouncingComponentBoundsFlow.collect { updatedComponentBounds ->
                AppLogger.log("Dragging: setting new component bounds and triggering re-computation of the logical grid structure,\ncomponentBounds=${updatedComponentBounds}")

                // Get components and compute the raw grid slots from the new component bounds
                dragAndDropTarget.componentBounds = updatedComponentBounds
                // A slot's index is the component's position in the target's list; a component
                // counts as a group component when its group has a non-null name.
                val rawDraggableGridSlots = dragAndDropTarget.components.mapIndexed { index, component ->
                    val componentBound = updatedComponentBounds[component.description.id] ?: emptyBounds
                    DashboardDragAndDropTarget.GridSlot(
                        left = componentBound.left,
                        top = componentBound.top,
                        right = componentBound.right,
                        bottom = componentBound.bottom,
                        index = index,
                        isGroupComponent = component.description.group?.name != null,
                    )
                }

                // Rightmost edge over all grid slots
                val gridRight = rawDraggableGridSlots.maxOfOrNull { it.right } ?: 0f

                // Calculate all horizontally free grid slots
                // Group by row
                val logicalGrid = rawDraggableGridSlots.groupBy { it.top }.toSortedMap().takeIf {
                    // An empty map becomes null, so with no components the logical grid falls back
                    // to an empty list.
                    it.isNotEmpty()
                }?.map { (top, slotsInRow) ->
                    // Sort the slots in the row, find empty slots between components
                    val sortedSlotsInRow = slotsInRow.sortedWith(
                        DragTargetComparator()
                    )
                    // Rows are grouped by exact top coordinate; within a row, a gap wider than
                    // dragAndDropTarget.gap gets its own slot. If gap were 8, a previous right of
                    // 100 and next left of 200 give 200 > 108, so an empty slot spans 101 to 200
                    // and carries the next component's index.
                    val sortedSlotsInRowWithEmptySlotsBetween = mutableListOf<DashboardDragAndDropTarget.GridSlot>()
                    var previousComponentBound: DashboardDragAndDropTarget.GridSlot? = null
                    sortedSlotsInRow.forEach { componentBound ->
                        previousComponentBound?.also { previousComponentBound ->
                            if (componentBound.left > previousComponentBound.right + dragAndDropTarget.gap) {
                                // Add empty slot in between this and the previous component
                                sortedSlotsInRowWithEmptySlotsBetween += DashboardDragAndDropTarget.GridSlot(
                                    left = previousComponentBound.right + 1,
                                    top = previousComponentBound.top,
                                    right = componentBound.left,
                                    bottom = previousComponentBound.bottom,
                                    index = componentBound.index,
                                )
                            }
                        }
                        sortedSlotsInRowWithEmptySlotsBetween += componentBound
                        previousComponentBound = componentBound
                    }
                    // A trailing slot reaches gridRight, the widest right edge over all slots,
                    // with index last + 1; it is added only if the row ends more than gap short of
                    // that edge.
                    previousComponentBound?.also { latestComponentBound ->
                        if (latestComponentBound.right < gridRight - dragAndDropTarget.gap) {
                            // Add empty slot after the last component of the row up to the right edge of the grid
                            sortedSlotsInRowWithEmptySlotsBetween += DashboardDragAndDropTarget.GridSlot(
                                left = latestComponentBound.right + 1,
                                top = latestComponentBound.top,
                                right = gridRight,
                                bottom = latestComponentBound.bottom,
                                index = latestComponentBound.index + 1,
                                isLatestComponentInRowSlot = true,
                            )
                        }
                    }
                    sortedSlotsInRowWithEmptySlotsBetween
                } ?: listOf()

                // The target's grid is replaced wholesale, one list per row from top to bottom.
                dragAndDropTarget.logicalGrid = logicalGrid
            }
        }
    }

    // Runs at start and again after each reported reorder, suspending until the debounced flow
    // delivers bounds, meaning the layout has settled.
    LaunchedEffect(componentsChangedTrigger) {
        // Wait for the first result of the flow
        debouncingComponentBoundsFlow.first()
        // Set the dragged components to the final state
        dragAndDropTarget.components = currentComponents
        // Dragging ends only after the settled bounds arrive and the final component list is in
        // place.
        dragAndDropTarget.isDragging = false
    }

    // shouldStartDragAndDrop always returns true, so every drag-and-drop session is accepted.
    val actualModifier = this.dragAndDropTarget(
        shouldStartDragAndDrop = { true },
        target = dragAndDropTarget
    )
    actualModifier
}

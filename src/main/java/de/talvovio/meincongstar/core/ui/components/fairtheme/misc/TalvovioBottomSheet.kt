/*
 * Shows a modal bottom sheet over a full-size scrim. An AnchoredDraggableState sets how far down
 * the sheet is placed, and its anchors are rebuilt on every layout pass from the measured sheet
 * height and the available height. Drags and flings reach that state in two ways: directly,
 * through anchoredDraggable on the sheet, and from scrollable sheet content, through a
 * NestedScrollConnection that moves the sheet before or after the child scrolls. The scrim fades
 * with the target value and, while shown, hides the sheet on tap or through accessibility actions.
 * A callback stored on the sheet state marks each dismissal, and a LaunchedEffect passes it to
 * onDismiss only once the state's current value is Hidden.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.misc

import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.DraggableAnchors
import androidx.compose.foundation.gestures.anchoredDraggable
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ModalBottomSheetDefaults
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.dismiss
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.traversalIndex
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import de.talvovio.meincongstar.core.ui.components.chainIf
import de.talvovio.penny.R
import java.util.UUID
import kotlin.math.max
import kotlin.math.roundToInt
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.launch
import obfuscated.FairTheme
import obfuscated.bottomSheetContainer

val sheetMinHeight = 56.dp
val sheetPeekHeight = 125.dp
/**
 * Caps the sheet width; on wider containers the space left beside the sheet is distributed by
 * horizontalAlignment.
 */
val sheetMaxWidth = 640.dp

/**
 * sheetGesturesEnabled turns off anchoredDraggable directly and is passed to chainIf with the
 * nested-scroll and dismiss-semantics modifiers. The scrim's own close handling depends only on
 * visibility.
 */
@OptIn(ExperimentalMaterialApi::class, ExperimentalFoundationApi::class)
@Composable
fun TalvovioBottomSheetLayout(
    modifier: Modifier = Modifier,
    sheetState: TalvovioBottomSheetState = rememberTalvovioBottomSheetState(TalvovioBottomSheetValue.Hidden),
    sheetGesturesEnabled: Boolean = true,
    sheetShape: Shape = MaterialTheme.shapes.large,
    sheetElevation: Dp = ModalBottomSheetDefaults.Elevation,
    sheetBackgroundColor: Color = FairTheme.colors.sheetBackground,
    horizontalAlignment: Alignment.Horizontal = Alignment.CenterHorizontally,
    onDismiss: () -> Unit = {},
    sheetContent: @Composable () -> Unit,
) {
    // Holds a fresh random token for each dismissal and the initial value when nothing is pending.
    // A new UUID each time changes the effect key even when two dismissals follow each other.
    var dismissedEvent by remember { mutableStateOf("") }
    // Reassigned on every recomposition, so the state holds the current composition's callback.
    // The callback only records a token and does not call onDismiss, so reporting waits for the
    // Hidden check below.
    sheetState.onDismiss = {
        dismissedEvent = UUID.randomUUID().toString()
    }
    // Restarts when either the token or the current value changes. Example: a token set while the
    // value is Expanded does nothing; when the value later becomes Hidden the effect reruns, calls
    // onDismiss once and clears the token, and the rerun keyed on the cleared token does nothing.
    LaunchedEffect(dismissedEvent, sheetState.getCurrentValue()) {
        if (dismissedEvent != "" && sheetState.getCurrentValue() == TalvovioBottomSheetValue.Hidden) {
            onDismiss()
            dismissedEvent = ""
        }
    }
    Box(
        modifier = modifier.bottomSheetContainer(),
    ) {
        // Declared before the sheet, so the scrim is drawn beneath it and covers the whole
        // container.
        Box(modifier = Modifier.fillMaxSize()) {
            Scrim(
                sheetState,
                color = FairTheme.colors.scrim,
                stringResource(R.string.content_description_close_bottom_sheet_dialog)
            )
        }

        val scope = rememberCoroutineScope()

        // Rebuilt only when the draggable state instance changes; it lets scrollable sheet content
        // move the sheet itself.
        val nestedScrollConnection = remember(sheetState.anchoredDraggableState) {
            object : NestedScrollConnection {

                val anchoredDraggableState = sheetState.anchoredDraggableState
                val orientation = Orientation.Vertical

                fun Offset.toFloat(): Float = if (orientation == Orientation.Horizontal) x else y

                /**
                 * Before the child scrolls, only upward finger drags (negative y) go to the sheet,
                 * so an upward drag first pulls a partly lowered sheet toward its top anchor.
                 * dispatchRawDelta returns what the sheet consumed, and the child gets the rest.
                 * Downward drags and fling-driven scrolls pass through untouched.
                 */
                override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset =
                    if (available.toFloat() < 0 && source == NestedScrollSource.Drag) {
                        anchoredDraggableState
                            .dispatchRawDelta(available.toFloat())
                            .toOffset()
                    } else Offset.Zero

                /**
                 * After the child has scrolled, leftover drag delta in either direction moves the
                 * sheet. For example, dragging down once a list is at its top drags the sheet
                 * toward Hidden.
                 */
                override fun onPostScroll(
                    consumed: Offset,
                    available: Offset,
                    source: NestedScrollSource
                ): Offset =
                    if (source == NestedScrollSource.Drag) {
                        anchoredDraggableState
                            .dispatchRawDelta(available.toFloat())
                            .toOffset()
                    } else Offset.Zero

                /**
                 * Offsets grow downward, so an offset above minAnchor means the sheet sits below
                 * its topmost anchor. In that case an upward fling is consumed whole and settles
                 * the sheet; otherwise the child receives the fling.
                 */
                override suspend fun onPreFling(available: Velocity): Velocity {
                    val velocity = available.toFloat()
                    val offset = anchoredDraggableState.offset
                    return if (velocity < 0 && offset > anchoredDraggableState.anchors.minAnchor()) {
                        anchoredDraggableState.settle(velocity)
                        available
                    } else {
                        Velocity.Zero
                    }
                }

                override suspend fun onPostFling(
                    consumed: Velocity,
                    available: Velocity
                ): Velocity {
                    // Settles the sheet using whatever velocity the child left, which also snaps a
                    // dragged sheet to an anchor. Returning all of available leaves nothing for
                    // the parent.
                    anchoredDraggableState.settle(available.toFloat())
                    return available
                }

                private fun Float.toOffset(): Offset =
                    Offset(
                        x = if (orientation == Orientation.Horizontal) this else 0f,
                        y = if (orientation == Orientation.Vertical) this else 0f
                    )

                /**
                 * Offset and Velocity are both inline value classes backed by a Long, so without a
                 * distinct JVM name this would clash with Offset.toFloat above.
                 */
                @JvmName("velocityToFloat")
                private fun Velocity.toFloat() =
                    if (orientation == Orientation.Horizontal) x else y

            }
        }
        // Aligned to the top of the container; draggableAnchors then shifts it down by the state's
        // offset.
        Surface(
            modifier = Modifier
                .align(horizontalAlignment + Alignment.Top)
                .widthIn(max = sheetMaxWidth)
                .chainIf(
                    {
                        Modifier.nestedScroll(nestedScrollConnection)
                    }, sheetGesturesEnabled
                )
                .draggableAnchors(sheetState.anchoredDraggableState, Orientation.Vertical) { sheetSize, constraints ->
                    val fullHeight = constraints.maxHeight.toFloat()
                    // Hidden sits at the bottom edge (offset equals the full height). Expanded is
                    // added only once the sheet has a nonzero height, so that its bottom meets the
                    // container bottom, clamped at 0. Example: maxHeight 2000 px and sheet 800 px
                    // give Hidden 2000 and Expanded 1200; a 2500 px sheet gives Expanded 0.
                    val newAnchors = DraggableAnchors {
                        TalvovioBottomSheetValue.Hidden at fullHeight
                        if (sheetSize.height != 0) {
                            TalvovioBottomSheetValue.Expanded at max(0f, fullHeight - sheetSize.height)
                        }
                    }
                    // On the first pass, when no anchors exist yet, the current value is kept if
                    // the new anchors contain it. Otherwise the target follows the draggable
                    // state's targetValue, falling back to Hidden when Expanded has no anchor, as
                    // when the sheet measures 0 px high.
                    val isInitialized = sheetState.anchoredDraggableState.anchors.size > 0
                    var newTarget = sheetState.getCurrentValue()
                    if (isInitialized || !newAnchors.hasAnchorFor(newTarget)) {
                        newTarget = when (sheetState.anchoredDraggableState.targetValue) {
                            TalvovioBottomSheetValue.Hidden -> TalvovioBottomSheetValue.Hidden
                            TalvovioBottomSheetValue.Expanded ->
                                if (newAnchors.hasAnchorFor(TalvovioBottomSheetValue.Expanded)) {
                                    TalvovioBottomSheetValue.Expanded
                                } else {
                                    TalvovioBottomSheetValue.Hidden
                                }
                        }
                    }
                    newAnchors to newTarget
                }
                .anchoredDraggable(
                    state = sheetState.anchoredDraggableState,
                    orientation = Orientation.Vertical,
                    enabled = sheetGesturesEnabled &&
                        sheetState.anchoredDraggableState.currentValue != TalvovioBottomSheetValue.Hidden,
                )
                .chainIf(
                    {
                        // Offers an accessibility dismiss action only while the state reports
                        // isVisible; it launches hide and reports the action as handled.
                        Modifier.semantics {
                            if (sheetState.isVisible) {
                                dismiss {
                                    scope.launch { sheetState.hide() }
                                    true
                                }
                            }
                        }
                    }, sheetGesturesEnabled
                ),
            shape = sheetShape,
            color = sheetBackgroundColor,
            elevation = sheetElevation,
            content = { sheetContent() }
        )
    }
}

/**
 * Draws a full-size colored layer whose alpha tweens between 0 and 1, following the sheet's target
 * value rather than its current value.
 */
@OptIn(ExperimentalMaterialApi::class, ExperimentalFoundationApi::class)
@Composable
fun Scrim(
    sheetState: TalvovioBottomSheetState,
    color: Color,
    contentDescriptionCloseSheet: String,
) {
    val scope = rememberCoroutineScope()
    val visible =
        sheetState.anchoredDraggableState.targetValue != TalvovioBottomSheetValue.Hidden
    val alpha by animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = TweenSpec(),
        label = "alpha",
    )

    val customActionCloseSheet = stringResource(R.string.custom_action_close_bottom_sheet)
    // While the target is Hidden, no pointer or semantics handlers are attached, so taps on the
    // transparent scrim are not caught here.
    val dismissModifier = if (visible) {
        Modifier.pointerInput(sheetState) {
            detectTapGestures {
                scope.launch { sheetState.hide() }
            }
        }.semantics(mergeDescendants = true) {
            contentDescription = contentDescriptionCloseSheet
            customActions = listOf(
                CustomAccessibilityAction(customActionCloseSheet) {
                    scope.launch { sheetState.hide() }
                    true
                }
            )
            isTraversalGroup = true
            // Read the scrim after the sheet content.
            traversalIndex = 10f

            onClick {
                scope.launch { sheetState.hide() }
                true
            }
        }
    } else {
        Modifier
    }
    Canvas(
        Modifier
            .fillMaxSize()
            .then(dismissModifier)
    ) {
        drawRect(color = color, alpha = alpha)
    }
}

/**
 * Keyed on initialValue and also saved with initialValue, animationSpec and density as inputs, so
 * changing any of them yields a new state. TalvovioBottomSheet.Saver carries the state through
 * saved instance state.
 */
@OptIn(ExperimentalMaterialApi::class, ExperimentalFoundationApi::class)
@Composable
fun rememberTalvovioBottomSheetState(
    initialValue: TalvovioBottomSheetValue,
): TalvovioBottomSheetState {
    val density = LocalDensity.current
    val animationSpec = ModalBottomSheetDefaults.AnimationSpec
    return key(initialValue) {
        rememberSaveable(
            initialValue, animationSpec, density,
            saver = TalvovioBottomSheetState.Saver(
                animationSpec = animationSpec,
                density = density,
            )
        ) {
            TalvovioBottomSheetState(
                currentValue = initialValue,
                density = density,
                animationSpec = animationSpec,
            )
        }
    }
}

/**
 * Places the sheet at the offset of [state] and gives [state] the anchors [anchors] calculates from
 * the measured sheet size and the incoming constraints.
 */
@OptIn(ExperimentalFoundationApi::class)
private fun <T> Modifier.draggableAnchors(
    state: AnchoredDraggableState<T>,
    orientation: Orientation,
    anchors: (IntSize, Constraints) -> Pair<DraggableAnchors<T>, T>,
): Modifier = layout { measurable, constraints ->
    val placeable = measurable.measure(constraints)
    // Anchors are recomputed on every measurement, so a change in content height or container
    // height moves the Expanded anchor. updateAnchors also receives the target value to hold.
    val (newAnchors, newTarget) = anchors(IntSize(placeable.width, placeable.height), constraints)
    state.updateAnchors(newAnchors, newTarget)
    layout(placeable.width, placeable.height) {
        // Before the state has an offset (NaN), the sheet is placed at the new target's anchor. If
        // that anchor is missing too, positionOf yields NaN and the sheet is placed at 0.
        val offset = if (state.offset.isNaN()) newAnchors.positionOf(newTarget) else state.requireOffset()
        val position = if (offset.isNaN()) 0 else offset.roundToInt()
        if (orientation == Orientation.Vertical) {
            placeable.place(0, position)
        } else {
            placeable.place(position, 0)
        }
    }
}

/**
 * Combines a horizontal and a vertical alignment into one alignment.
 */
private operator fun Alignment.Horizontal.plus(vertical: Alignment.Vertical): Alignment {
    // Example: CenterHorizontally + Top puts a 640 px-wide sheet in a 1000 px-wide space at x 180,
    // y 0.
    val horizontal = this
    return Alignment { size, space, layoutDirection ->
        IntOffset(
            horizontal.align(size.width, space.width, layoutDirection),
            vertical.align(size.height, space.height),
        )
    }
}

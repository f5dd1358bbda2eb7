package de.talvovio.meincongstar.core.ui.components.fairtheme.misc

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.exponentialDecay
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.animateToWithDecay
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.ui.unit.Density

/**
 * Wraps an AnchoredDraggableState for the sheet and reports dismissal through onDismiss.
 */
@OptIn(ExperimentalFoundationApi::class)
class TalvovioBottomSheetState(
    currentValue: TalvovioBottomSheetValue,
    density: Density,
    val animationSpec: AnimationSpec<Float>
) {
    /**
     * Callers assign this after construction. Until then, a change toward Hidden calls a no-op.
     */
    var onDismiss: () -> Unit = {}

    /**
     * Both thresholds are fixed values converted to pixels with the given density, independent of
     * the drag distance.
     */
    val anchoredDraggableState: AnchoredDraggableState<TalvovioBottomSheetValue> =
        AnchoredDraggableState(
        initialValue = currentValue,
        positionalThreshold = { distance: Float -> with(density) { sheetMinHeight.toPx() } },
        velocityThreshold = { with(density) { sheetPeekHeight.toPx() } },
            snapAnimationSpec = animationSpec,
            decayAnimationSpec = exponentialDecay(),
            confirmValueChange = { newValue ->
                if (anchoredDraggableState.targetValue == TalvovioBottomSheetValue.Hidden) {
                    // This runs while the value change is still pending. The lambda returns true,
                    // so every change is accepted.
                    onDismiss()
                }
                true
            }
        )

    /**
    Whether the bottom sheet is currently visible.
     */
    val isVisible: Boolean
        get() = anchoredDraggableState.currentValue != TalvovioBottomSheetValue.Hidden

    /**
     *  The current value of the state.
     *
     * If no swipe or animation is in progress, this corresponds to the state the bottom sheet
     * is currently in. If a swipe or an animation is in progress, this corresponds to the state
     * the bottom sheet was in before the swipe or animation started.
     */
    fun getCurrentValue(): TalvovioBottomSheetValue {
        return anchoredDraggableState.currentValue
    }

    /**
     * Fully hide the bottom sheet with animation and suspend until it is fully hidden or animation
     * has been cancelled.
     */
    suspend fun hide() {
        // Passing the last drag velocity makes a hide right after a fling continue at that speed.
        anchoredDraggableState.animateToWithDecay(TalvovioBottomSheetValue.Hidden, anchoredDraggableState.lastVelocity)
    }


    /**
     * From Hidden this always targets Expanded. From any other value it targets Expanded when that
     * anchor exists, otherwise Hidden.
     */
    suspend fun toggle() {
        val hasExpandedAnchor = anchoredDraggableState.anchors.hasAnchorFor(TalvovioBottomSheetValue.Expanded)
        val targetValue =
            when (getCurrentValue()) {
                TalvovioBottomSheetValue.Hidden -> TalvovioBottomSheetValue.Expanded
                else -> {
                    if (hasExpandedAnchor) TalvovioBottomSheetValue.Expanded else TalvovioBottomSheetValue.Hidden
                }
            }
        anchoredDraggableState.animateToWithDecay(targetValue, anchoredDraggableState.lastVelocity)
    }


    companion object {

        /**
         * Saves the current value of the sheet; the restored state gets the given density and
         * animation spec.
         */
        fun Saver(
            animationSpec: AnimationSpec<Float>,
            density: Density,
        ) = Saver<TalvovioBottomSheetState, Any>(
            save = { SaveCurrentValue(this, it) },
            restore = { RestoreState(density, animationSpec)(it as TalvovioBottomSheetValue) },
        )

        /**
         * Together with SaveCurrentValue this forms a saver pair. Only the current value is saved,
         * and density and the animation spec are supplied again on restore.
         */
        internal class RestoreState(
            private val density: Density,
            private val animationSpec: AnimationSpec<Float>
        ) : Function1<TalvovioBottomSheetValue, TalvovioBottomSheetState> {
            override fun invoke(value: TalvovioBottomSheetValue): TalvovioBottomSheetState {
                    // A restored state starts with a no-op onDismiss, so the owner must assign it
                    // again.
                    return TalvovioBottomSheetState(
                        currentValue = value,
                        density = density,
                        animationSpec = animationSpec
                    )
            }
        }
        internal object SaveCurrentValue : Function2<SaverScope, TalvovioBottomSheetState, Any?> {
            override fun invoke(saverScope: SaverScope, state: TalvovioBottomSheetState): Any? {
                return state.getCurrentValue()
            }
        }
    }
}

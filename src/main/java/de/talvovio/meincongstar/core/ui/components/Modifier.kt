package de.talvovio.meincongstar.core.ui.components

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.semantics.AccessibilityAction
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import de.talvovio.meincongstar.core.ui.LocalDebouncer
import kotlinx.coroutines.launch

/**
 * With enabled or onClick null, the receiver comes back unchanged, without click semantics.
 * Otherwise onClick runs only when the shared debouncer's tryClick returns true.
 */
@Composable
fun Modifier.debounceClickable(
    enabled: Boolean? = true,
    onClickLabel: String? = null,
    interactionSource: MutableInteractionSource? = null,
    onClick: (() -> Unit)? = null
): Modifier {
    val indication = LocalIndication.current

    return if (enabled != null && onClick != null) {
        val debouncer = LocalDebouncer.current
        // A source is created only when none is passed, and it is kept across recompositions.
        val interactionSourceOrDefault = interactionSource ?: remember { MutableInteractionSource() }
        clickable(
            interactionSource = interactionSourceOrDefault,
            indication = indication,
            enabled = enabled,
            onClickLabel = onClickLabel,
            role = Role.Button,
            onClick = { if (debouncer.isValidClick) onClick() },
        )
    } else this
}

/**
 * Extends the content within the Column to the start and end edge of the Screen. You need to define
 * the horizontal paddings of the parent Composables like in the example below:
 *
 * ```
 * Column(Modifier.padding(horizontal = 12.dp)) {
 *      Text(
 *          text = "Heading",
 *          modifier = Modifier.extendToHorizontalEdges(horizontalParentPadding = 12.dp)
 *      )
 * }
 * ```
 */
fun Modifier.Companion.extendToHorizontalEdges(horizontalParentPadding: Dp) =
    this.layout { measurable, constraints ->
        val newWidth = constraints.maxWidth + 2 * horizontalParentPadding.roundToPx()
        // Only the width bound grows. For example, maxWidth 300 px with 12 dp at density 2 (24 px)
        // allows 348 px.
        val modifiedConstraints = constraints.copy(maxWidth = newWidth)
        val placeable = measurable.measure(modifiedConstraints)
        layout(placeable.width, placeable.height) {
            placeable.placeRelative(0, 0)
        }
    }

fun Modifier.forceRowHeight(
    state: RowHeightState,
    key: String
): Modifier {
    return this.layout { measurable, constraints ->
        // Record this row's height and apply the shared height of all rows, if known
        val rowHeight = measurable.minIntrinsicHeight(constraints.maxWidth)
        // Adding a pair under an existing key replaces that row's height, so repeated layout
        // passes keep one entry per row.
        state.rowHeights.value += (key to rowHeight)

        // Until a shared height is known, the row uses its own. Min and max are equal, so the row
        // is measured at exactly that height.
        val maxHeight = state.maxHeight.value ?: rowHeight
        val modifiedConstraints = constraints.copy(
            minHeight = maxHeight,
            maxHeight = maxHeight
        )
        val placeable = measurable.measure(modifiedConstraints)
        layout(placeable.width, placeable.height) {
            placeable.placeRelative(0, 0)
        }
    }
}

@Composable
fun Modifier.pagerSemantics(
    state: PagerState
): Modifier {
    // This is fixed to false, so only the PageLeft and PageRight actions are set.
    val isVertical = false
    val scope = rememberCoroutineScope()

    // Check if we can scroll backward and if so, scroll to the previous page
    fun performBackwardPaging(): Boolean =
        if (state.canScrollBackward) {
            scope.launch {
                // currentPage is read when the coroutine runs, not when the action fired, so the
                // bound is checked against the page at that time.
                if (state.currentPage - 1 >= 0)
                    state.scrollToPage(state.currentPage - 1)
            }
            // True reports that the scroll was started, not that it finished.
            true
        } else {
            false
        }

    // Check if we can scroll forward and if so, scroll to the next page
    fun performForwardPaging(): Boolean =
        if (state.canScrollForward) {
            scope.launch {
                if (state.currentPage + 1 < state.pageCount)
                    state.scrollToPage(state.currentPage + 1)
            }
            true
        } else {
            false
        }

    return then(
        Modifier.semantics(mergeDescendants = false) {
            if (isVertical) {
                set(
                    key = SemanticsActions.PageUp,
                    value = AccessibilityAction(
                        label = null,
                        action = { performBackwardPaging() }
                    )
                )

                set(
                    key = SemanticsActions.PageDown,
                    value = AccessibilityAction(
                        label = null,
                        action = { performForwardPaging() }
                    )
                )
            } else {
                set(
                    key = SemanticsActions.PageLeft,
                    value = AccessibilityAction(
                        label = null,
                        action = { performBackwardPaging() }
                    )
                )

                set(
                    key = SemanticsActions.PageRight,
                    value = AccessibilityAction(
                        label = null,
                        action = { performForwardPaging() }
                    )
                )
            }
        }
    )
}

/**
 * Apply [other] if the predicate [condition] is `true`.
 * Otherwise return this
 *
 * @param other Modifier to concatenate
 * @param condition produces `true` if [other] should be added
 */
inline fun Modifier.chainIf(
    other: () -> Modifier,
    condition: Boolean
): Modifier {
    // other is called only when condition is true.
    return if (condition) {
        this.then(other())
    } else {
        this
    }
}

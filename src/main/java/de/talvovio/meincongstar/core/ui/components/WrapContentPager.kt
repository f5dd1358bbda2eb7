/*
 * Sizes a horizontal pager to its tallest page so pages of different heights do not resize it
 * while paging. On the first pass the remembered height is -1, so each page slot composes
 * ChildMeasurer, which lays out every page without placing any and writes the largest height into
 * that state. The write triggers recomposition, after which the pager gets a fixed height and each
 * page receives that height as a Dp. A new state, pageContent or modifier creates a fresh state at
 * -1 and repeats the measurement.
 */
package de.talvovio.meincongstar.core.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.gestures.TargetedFlingBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.foundation.gestures.Orientation

@Composable
fun WrapContentPager(
    state: PagerState,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    pageSize: PageSize = PageSize.Fill,
    beyondViewportPageCount: Int = 0,
    pageSpacing: Dp = 0.dp,
    verticalAlignment: Alignment.Vertical = Alignment.CenterVertically,
    flingBehavior: TargetedFlingBehavior = PagerDefaults.flingBehavior(state = state),
    userScrollEnabled: Boolean = true,
    reverseLayout: Boolean = false,
    key: ((index: Int) -> Any)? = null,
    pageNestedScrollConnection: NestedScrollConnection =
        PagerDefaults.pageNestedScrollConnection(
            state,
            Orientation.Horizontal
        ),
    pageContent: @Composable (page: Int, height: Dp?) -> Unit
) {
    /**
     * Holds the height of the currently tallest child
     */
    val tallestChildHeightState = remember(state, pageContent, modifier) { mutableIntStateOf(-1) }
    // Stays 0.dp until the tallest height is known; before that, pages ignore it because their
    // content is replaced.
    var rememberedHeight: Dp = 0.dp
    // This is the content lambda each page actually runs: the caller's pageContent once a height
    // is known, or a ChildMeasurer wrapper before that.
    var rememberedButNoNonState = pageContent

    if (tallestChildHeightState.intValue == -1) {

        /**
         * As long as the values is not known yet measure it during the first composition
         */
        rememberedButNoNonState = { _, _ ->
            ChildMeasurer(state, tallestChildHeightState, pageContent)
        }
    } else {

        /**
         * As soon we now the value we store it in rememberedHeight
         */
        rememberedHeight = tallestChildHeightState.intValue.pxToDp()
    }

    // chainIf is given the measured condition, so the fixed height is added only after measurement
    // and the first pass lets the measuring content size the pager.
    HorizontalPager(
        state = state,
        modifier = modifier
            .chainIf(
                other = { Modifier.height(rememberedHeight) },
                condition = tallestChildHeightState.intValue != -1
            ),
        contentPadding = contentPadding,
        pageSize = pageSize,
        beyondViewportPageCount = beyondViewportPageCount,
        pageSpacing = pageSpacing,
        verticalAlignment = verticalAlignment,
        flingBehavior = flingBehavior,
        userScrollEnabled = userScrollEnabled,
        reverseLayout = reverseLayout,
        key = key,
        pageNestedScrollConnection = pageNestedScrollConnection,
        pageContent = { page ->
            rememberedButNoNonState(page, rememberedHeight)
        }
    )
}

/**
 * Composes every page once and stores the height of the tallest one in [tallestChildHeight]
 */
@Composable
fun ChildMeasurer(
    state: PagerState,
    tallestChildHeight: MutableState<Int>,
    pageContent: @Composable (page: Int, height: Dp?) -> Unit
) {
    Layout(
        content = {
            for (i in 0 until state.pageCount) {
                // Every page gets null as its height here instead of rememberedHeight, so page
                // content can tell the measuring pass from the sized pass.
                pageContent(i, null)
            }
        },
        measurePolicy = remember(tallestChildHeight) {
            // The policy is remembered per height state, so the same instance is reused when the
            // measurer recomposes.
            object : MeasurePolicy {

                override fun MeasureScope.measure(
                    measurables: List<Measurable>,
                    constraints: Constraints
                ): MeasureResult {
                    // Each child is measured with the incoming constraints and the largest height
                    // wins. For example, pages of 120, 300 and 180 px give 300. With zero pages
                    // the height is 0.
                    val height =
                        measurables.maxOfOrNull { it.measure(constraints).height } ?: 0
                    // Writing from inside measurement moves the state off -1, which recomposes
                    // WrapContentPager into its fixed-height branch.
                    tallestChildHeight.value = height
                    // Children are measured but never placed, so this pass draws nothing while
                    // still taking the full width and the tallest height.
                    return layout(constraints.maxWidth, height) {}
                }
            }
        }
    )
}

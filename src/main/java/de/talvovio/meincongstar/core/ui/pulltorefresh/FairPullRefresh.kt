package de.talvovio.meincongstar.core.ui.pulltorefresh

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.PullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

/** The size of the pull-to-refresh indicator. */
val FairPullRefreshIndicatorSize = 40.dp

/**
 * The indicator that follows the pull and spins while [refreshing].
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun FairPullRefreshIndicator(
    refreshing: Boolean,
    state: PullRefreshState,
    modifier: Modifier = Modifier,
    backgroundColor: Color,
    contentColor: Color,
) {
    PullRefreshIndicator(refreshing, state, modifier, backgroundColor, contentColor)
}

/**
 * Moves the content down with the pull, by up to [maxOffset] pixels, and keeps it there while
 * [refreshing], so the indicator has room above it.
 */
@OptIn(ExperimentalMaterialApi::class)
fun Modifier.pullRefreshContentOffset(maxOffset: Float, refreshing: Boolean, state: PullRefreshState): Modifier =
    graphicsLayer {
        translationY = if (refreshing) maxOffset else (state.progress * maxOffset).coerceIn(0f, maxOffset)
    }

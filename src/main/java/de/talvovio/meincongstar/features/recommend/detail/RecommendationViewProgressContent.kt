/*
 * Wraps the scrollable content in ProgressLayout, passing uiState.progress. ProgressLayout and the
 * content share the same onEvent callback, so both send actions to one handler.
 */
package de.talvovio.meincongstar.features.recommend.detail

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.core.ui.components.ProgressLayout
import obfuscated.RecommendationState

@Composable
internal fun RecommendationViewProgressContent(
    scrollState: ScrollState,
    uiState: RecommendationState,
    onEvent: (RecommendationDetailAction) -> Unit,
) {
    ProgressLayout(
        progressState = uiState.progress,
        onEvent = onEvent,
    ) {
        RecommendationViewScrollContent(scrollState, uiState, onEvent)
    }
}

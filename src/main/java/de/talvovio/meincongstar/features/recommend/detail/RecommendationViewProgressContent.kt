package de.talvovio.meincongstar.features.recommend.detail

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.core.ui.components.ProgressLayout

@Composable
internal fun RecommendationViewProgressContent(
    scrollState: ScrollState,
    uiState: RecommendationViewState,
    onEvent: (RecommendationDetailAction) -> Unit,
) {
    // The dialog state drives ProgressLayout, which wraps the scroll content and gets the same
    // event handler.
    ProgressLayout(
        state = uiState.dialog,
        onEvent = onEvent,
    ) {
        RecommendationViewScrollContent(scrollState, uiState, onEvent)
    }
}

/*
 * Lays out the screen as one vertically scrolling column: header, code card, current tariff card
 * and friend zone level card, all fed the same state and callback.
 */
package de.talvovio.meincongstar.features.recommend.detail

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import obfuscated.RecommendationState
import obfuscated.horizontalSpacing
import obfuscated.verticalSpacing

@Composable
internal fun RecommendationViewScrollContent(
    scrollState: ScrollState,
    uiState: RecommendationState,
    onEvent: (RecommendationDetailAction) -> Unit,
) {
    // Scroll comes before padding, so the padding sits inside the scrolled content and moves with
    // it.
    Column(
        modifier = Modifier
            .verticalScroll(scrollState)
            .padding(horizontal = horizontalSpacing())
            .padding(bottom = verticalSpacing())
    ) {
        RecommendationHeaderView(uiState)
        CreateAndShareCodeCard(uiState, onEvent)
        CurrentTariffCard(uiState, onEvent)
        FriendZoneLevelCard(uiState, onEvent)
    }
}

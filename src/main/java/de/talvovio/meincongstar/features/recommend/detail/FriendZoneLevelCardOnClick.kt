package de.talvovio.meincongstar.features.recommend.detail

import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.Composable
import obfuscated.RecommendationState

/**
 * The whole card opens the friend zone explanation when tapped; this clickable Card overload needs
 * the experimental opt-in.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun FriendZoneLevelCard(
    uiState: RecommendationState,
    onEvent: (RecommendationDetailAction) -> Unit,
) {
    Card(
        onClick = { onEvent(RecommendationDetailAction.ShowFriendZoneExplanation) },
    ) {
        FriendZoneLevelCardContent(uiState, onEvent)
    }
}

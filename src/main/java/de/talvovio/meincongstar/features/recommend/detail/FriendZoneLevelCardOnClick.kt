package de.talvovio.meincongstar.features.recommend.detail

import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.runtime.Composable

/**
 * The whole card reports FriendZoneLevelClicked when tapped; this clickable Card overload needs
 * the experimental opt-in.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun FriendZoneLevelCard(
    uiState: RecommendationViewState,
    onEvent: (RecommendationDetailAction) -> Unit,
) {
    Card(
        onClick = { onEvent(RecommendationDetailAction.FriendZoneLevelClicked) },
    ) {
        FriendZoneLevelCardContent(uiState, onEvent)
    }
}

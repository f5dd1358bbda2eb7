/*
 * Screen entry point: reads RecommendationViewModel's state and a remembered scroll state, and
 * routes every action back to viewModel.onEvent.
 */
package de.talvovio.meincongstar.features.recommend.detail

import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable

@Composable
fun RecommendationView() {
    val viewModel by viewModels<RecommendationViewModel>()
    val uiState = viewModel
        .stateFlow
        .collectAsStateWithLifecycleCompat()
        .value
    val scrollState = rememberScrollState()

    RecommendationViewProgressContent(scrollState, uiState) {
        viewModel.onEvent(it)
    }
}

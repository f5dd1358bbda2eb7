/*
 * Forwards a FAQ tap as ShowFAQs carrying the context.
 */
package de.talvovio.meincongstar.features.recommend.detail

import android.content.Context

internal fun onFaqClick(
    context: Context,
    viewModel: RecommendationViewModel
) {
    viewModel.onEvent(RecommendationDetailAction.ShowFAQs(context))
}

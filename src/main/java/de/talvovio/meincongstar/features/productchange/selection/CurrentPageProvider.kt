package de.talvovio.meincongstar.features.productchange.selection

import androidx.compose.foundation.pager.PagerState

/**
 * Provides the page index of the pager.
 */
fun rememberCurrentPageProvider(
    pagerState: PagerState
): () -> Int {
    // settledPage changes only once a scroll has come to rest, so pages passed during a swipe are
    // not reported.
    return { pagerState.settledPage }
}

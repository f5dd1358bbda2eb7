package de.talvovio.meincongstar.features.topup

import de.talvovio.meincongstar.features.topup.TopUpPrepaidBalanceViewModel

/**
 * Suspends until refreshImpl returns, always passing false.
 */
suspend fun TopUpPrepaidBalanceViewModel.triggerRefresh() {
    refreshImpl(false)
}

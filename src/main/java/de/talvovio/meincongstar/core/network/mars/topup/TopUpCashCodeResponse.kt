package de.talvovio.meincongstar.core.network.mars.topup

/** Answer of a cash-code top-up: the contract's new balance (e.g. "27.50"), when the backend knows it. */
data class TopUpCashCodeResponse(
    val balance: String? = null,
)

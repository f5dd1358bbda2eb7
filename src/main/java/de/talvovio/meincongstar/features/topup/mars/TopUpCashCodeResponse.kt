package de.talvovio.meincongstar.features.topup.mars

/**
 * Answer of POST v12/cashcodes/topup; a successful status is the top-up.
 */
class TopUpCashCodeResponse

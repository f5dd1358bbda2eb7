/*
 * Request that pairs an msisdn with the cash code to redeem for a top-up.
 */
package de.talvovio.meincongstar.features.topup.mars

class TopUpCashCodeRequest(
    val msisdn: String,
    val cashcode: String
)

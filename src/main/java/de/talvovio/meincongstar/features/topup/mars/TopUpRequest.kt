/*
 * Top-up request that carries only the chosen amount type.
 */
package de.talvovio.meincongstar.features.topup.mars

class TopUpRequest(
    val amount: TopUpAmountType
)

/*
 * Base initial top-up request, holding an amount that defaults to FIFTEEN when none is given.
 */
package de.talvovio.meincongstar.features.topup.mars

open class InitialTopUpRequest(
    val amount: TopUpAmountType = TopUpAmountType.FIFTEEN
)

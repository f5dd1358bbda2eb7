/*
 * Initial top-up request that adds an IBAN and BIC to the inherited amount.
 */
package de.talvovio.meincongstar.features.topup.mars

class InitialTopUpIbanBicRequest(
    val iban: String,
    val bic: String
) : InitialTopUpRequest()

/*
 * Carries a phone number (msisdn) and its PUK together as one request payload.
 */
package de.talvovio.meincongstar.features.activatesim.mars

data class AddContractRequest(
    val msisdn: String,
    val puk: String
)

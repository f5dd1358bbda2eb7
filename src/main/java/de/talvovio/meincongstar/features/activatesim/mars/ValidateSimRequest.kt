/*
 * Carries a phone number (msisdn) and its PUK as one request body.
 */
package de.talvovio.meincongstar.features.activatesim.mars

data class ValidateSimRequest(
    val msisdn: String,
    val puk: String
)

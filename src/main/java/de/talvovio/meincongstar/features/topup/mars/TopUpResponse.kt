/*
 * Top-up response that carries a single message string.
 */
package de.talvovio.meincongstar.features.topup.mars

data class TopUpResponse(
    val message: String
)

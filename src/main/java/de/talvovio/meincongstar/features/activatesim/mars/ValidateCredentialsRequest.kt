/*
 * Carries a username and password together as one request payload.
 */
package de.talvovio.meincongstar.features.activatesim.mars

data class ValidateCredentialsRequest(
    val username: String,
    val password: String
)

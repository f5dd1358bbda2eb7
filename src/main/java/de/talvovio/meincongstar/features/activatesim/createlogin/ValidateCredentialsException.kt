/*
 * Carries a credential-check error along with its display text and tracked reason.
 */
package de.talvovio.meincongstar.features.activatesim.createlogin

class ValidateCredentialsException(
    val error: ValidateCredentialsError,
    val errorText: String,
    val errorReason: String
) : Exception()

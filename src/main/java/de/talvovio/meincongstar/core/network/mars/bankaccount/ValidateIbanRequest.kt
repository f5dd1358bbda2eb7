package de.talvovio.meincongstar.core.network.mars.bankaccount

import androidx.annotation.Keep

/**
 * Asks the backend to check an IBAN; whitespace is removed by the callers.
 */
@Keep
data class ValidateIbanRequest(
    val iban: String,
)

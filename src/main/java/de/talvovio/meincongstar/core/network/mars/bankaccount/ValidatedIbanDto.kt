package de.talvovio.meincongstar.core.network.mars.bankaccount

import androidx.annotation.Keep

/**
 * A valid IBAN with the bank it belongs to.
 */
@Keep
data class ValidatedIbanDto(
    val iban: String? = null,
    val bic: String? = null,
    val bankName: String? = null,
)

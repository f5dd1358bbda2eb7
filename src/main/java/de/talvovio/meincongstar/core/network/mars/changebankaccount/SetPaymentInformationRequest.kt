package de.talvovio.meincongstar.core.network.mars.changebankaccount

import androidx.annotation.Keep

/**
 * The bank account the customer pays from from now on.
 */
@Keep
data class SetPaymentInformationRequest(
    val iban: String,
    val bic: String,
)

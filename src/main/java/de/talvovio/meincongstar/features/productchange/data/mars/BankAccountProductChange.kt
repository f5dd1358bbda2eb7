/*
 * Holds the mutable IBAN and BIC of a product change's bank account.
 */
package de.talvovio.meincongstar.features.productchange.data.mars

import androidx.annotation.Keep

@Keep
data class BankAccountProductChange(var iban: String, var bic: String)

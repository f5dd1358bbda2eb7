/*
 * Holds PayPal account data; updatable defaults to false, the others to null.
 */
package de.talvovio.meincongstar.core.network.mars.payment

import androidx.annotation.Keep

@Keep
data class PayPalAccountDto(
    val payer: String? = null,
    val updatable: Boolean? = false,
    val reason: String? = null
)

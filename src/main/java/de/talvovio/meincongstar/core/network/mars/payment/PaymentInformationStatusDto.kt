/*
 * Holds a lock flag defaulting to false, plus an optional message and reason.
 */
package de.talvovio.meincongstar.core.network.mars.payment

import androidx.annotation.Keep

@Keep
data class PaymentInformationStatusDto(
    var locked: Boolean? = false,
    var message: String? = null,
    var reason: String? = null
)

/*
 * Holds a PayPal authorization status; all three fields are required non-null strings.
 */
package de.talvovio.meincongstar.core.network.mars.payment

import androidx.annotation.Keep

@Keep
data class PayPalAuthorizationStatusResponseDto(
    var checkoutSessionId: String,
    var redirectUrl: String,
    val status: String
)

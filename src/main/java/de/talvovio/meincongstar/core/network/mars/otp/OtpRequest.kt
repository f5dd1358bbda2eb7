package de.talvovio.meincongstar.core.network.mars.otp

import androidx.annotation.Keep

/**
 * Asks for a one-time code of [type], sent by SMS to [msisdn] or by mail to [email].
 */
@Keep
data class OtpRequest(
    val type: OtpRequestType,
    val msisdn: String? = null,
    val email: String? = null,
    val customerNumber: String? = null,
)

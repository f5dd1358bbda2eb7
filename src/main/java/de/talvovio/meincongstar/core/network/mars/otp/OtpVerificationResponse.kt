package de.talvovio.meincongstar.core.network.mars.otp

import androidx.annotation.Keep

/**
 * Whether a one-time code was right.
 */
@Keep
data class OtpVerificationResponse(
    val valid: Boolean = false,
)

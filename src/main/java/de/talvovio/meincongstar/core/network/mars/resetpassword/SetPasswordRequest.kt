package de.talvovio.meincongstar.core.network.mars.resetpassword

import androidx.annotation.Keep

/**
 * Sets a new password for the customer of [phoneNumber], proven by the one-time code sent to it.
 */
@Keep
data class SetPasswordRequest(
    val otpType: String,
    val otpValue: String,
    val password: String,
    val phoneNumber: String,
)

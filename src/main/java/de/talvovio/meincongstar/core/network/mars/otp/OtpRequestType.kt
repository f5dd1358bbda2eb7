package de.talvovio.meincongstar.core.network.mars.otp

import androidx.annotation.Keep

/**
 * How a one-time code is sent: by SMS before a login (password reset), as mobile TAN to a
 * signed-in customer.
 */
@Keep
enum class OtpRequestType {
    SMS,
    MTAN,
}

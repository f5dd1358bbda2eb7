package de.talvovio.meincongstar.core.network.mars.resetpassword

import androidx.annotation.Keep

/**
 * The user name of the customer whose password was set, and the token that lets the login that
 * follows go without a TAN (login-with-token).
 */
@Keep
data class SetPasswordResponse(
    val userName: String? = null,
    val token: String? = null,
)

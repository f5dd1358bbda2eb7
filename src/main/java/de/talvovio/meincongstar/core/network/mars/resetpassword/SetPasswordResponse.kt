package de.talvovio.meincongstar.core.network.mars.resetpassword

import androidx.annotation.Keep

/**
 * The user name of the customer whose password was set, for the login that follows.
 */
@Keep
data class SetPasswordResponse(
    val userName: String? = null,
)

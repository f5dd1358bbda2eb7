/*
 * Carries the old and new password together for a change-password request.
 */
package de.talvovio.meincongstar.core.network.mars.changepassword

import androidx.annotation.Keep

@Keep
data class ChangePasswordRequest(
    val oldPassword: String,
    val newPassword: String
)

/*
 * Carries a token response; Gson maps the snake_case JSON keys through the aliased SerializedName,
 * while scope and customerId bind under their own names.
 */
package de.talvovio.meincongstar.core.network.mars.login

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as PC0

@Keep
data class LoginResponse(
    @PC0("access_token")
    val accessToken: String,
    @PC0("token_type")
    val tokenType: String,
    @PC0("expires_in")
    val expiresIn: Int,
    @PC0("refresh_token")
    val refreshToken: String,
    val scope: String,
    val customerId: String,
)

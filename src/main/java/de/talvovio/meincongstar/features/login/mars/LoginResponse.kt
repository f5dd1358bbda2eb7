/*
 * Carries a token login reply parsed by Gson, which maps the snake_case JSON keys onto these
 * properties, while scope and customerId keep their own names as keys.
 */
package de.talvovio.meincongstar.features.login.mars

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("token_type") val tokenType: String,
    @SerializedName("expires_in") val expiresIn: Int,
    @SerializedName("refresh_token") val refreshToken: String,
    val scope: String,
    val customerId: String
)

package de.talvovio.meincongstar.core.network.mars.oauth

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonName

/**
 * Error body of an oauth request, optionally carrying MSISDN targets and an MFA token.
 */
@Keep
data class OauthErrorResponse(
    @JsonName("error") val error: String,
    @JsonName("error_description") val errorDescription: String,
    @JsonName("targets") val targets: List<MsisdnOption> = emptyList(),
    @JsonName("mfa_token") val mfaToken: String? = null,
)

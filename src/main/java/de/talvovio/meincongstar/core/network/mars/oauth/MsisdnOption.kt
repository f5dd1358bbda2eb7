package de.talvovio.meincongstar.core.network.mars.oauth

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonName

/**
 * An MSISDN the user can choose from, identified by its hash and shown with its display text.
 */
@Keep
data class MsisdnOption(
    @JsonName("hash") val hash: String,
    @JsonName("value") val displayText: String,
)

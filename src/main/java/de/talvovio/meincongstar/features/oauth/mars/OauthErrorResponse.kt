/*
 * Holds an OAuth error body that Gson maps from its error and error_description fields.
 */
package de.talvovio.meincongstar.features.oauth.mars

import com.google.gson.annotations.SerializedName

data class OauthErrorResponse(@SerializedName("error") val error : String,
                              @SerializedName("error_description") val errorDescription : String)

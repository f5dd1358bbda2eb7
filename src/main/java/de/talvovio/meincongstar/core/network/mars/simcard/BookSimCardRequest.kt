package de.talvovio.meincongstar.core.network.mars.simcard

import androidx.annotation.Keep

/**
 * Orders an additional SIM card of [simType], authorised with a TAN.
 */
@Keep
data class BookSimCardRequest(
    val simType: String,
    val authorization: Authorization,
) {
    @Keep
    data class Authorization(
        val tan: String,
        val type: String,
    )
}

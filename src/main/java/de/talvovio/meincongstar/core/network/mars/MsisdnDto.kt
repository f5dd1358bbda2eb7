package de.talvovio.meincongstar.core.network.mars

import androidx.annotation.Keep

/**
 * Kept through shrinking, so property names must match the payload keys.
 */
@Keep
data class MsisdnDto(
    val areaCode: String,
    val cli: String
)

/*
 * Describes a service by required serviceId and mutable presentation; isHomespot and isFairFlat
 * default to false when omitted.
 */
package de.talvovio.meincongstar.core.network.mars.contracts

import androidx.annotation.Keep

@Keep
data class ServiceDto(
    val serviceId: String,
    val name: String? = null,
    val isHomespot: Boolean = false,
    val isFairFlat: Boolean = false,
    var presentation: String,
    val productInformationSheetUrl: String? = null,
)

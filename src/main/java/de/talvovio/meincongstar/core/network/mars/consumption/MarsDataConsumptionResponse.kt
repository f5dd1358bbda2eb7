/*
 * Models a data consumption reply with optional titles, customer and passes. The bookable-pass
 * flag defaults to false.
 */
package de.talvovio.meincongstar.core.network.mars.consumption

import androidx.annotation.Keep

@Keep
data class MarsDataConsumptionResponse(
    val title: String? = null,
    val subTitle: String? = null,
    val shortTitle: String? = null,
    val customer: Customer? = null,
    val passes: List<Pass>? = null,
    val bookableDataPassesAvailable: Boolean = false
)

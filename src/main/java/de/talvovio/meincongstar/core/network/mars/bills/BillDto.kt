package de.talvovio.meincongstar.core.network.mars.bills

import androidx.annotation.Keep

/**
 * A bill or itemised statement of the customer; the PDF is fetched by [id].
 */
@Keep
data class BillDto(
    val id: String,
    val name: String,
    val number: String? = null,
    val type: String? = null,
    val date: String? = null,
    val period: String? = null,
    val amount: Double? = null,
)

package de.talvovio.meincongstar.core.network.mars.options

import androidx.annotation.Keep

/**
 * Books the option [productId], replacing the booked option [predecessorId] if given.
 */
@Keep
data class OrderOptionRequest(
    val productId: String,
    val predecessorId: String? = null,
)

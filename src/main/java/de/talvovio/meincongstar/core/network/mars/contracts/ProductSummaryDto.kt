/*
 * Summarizes a product by its required id and title; @JvmOverloads lets Java callers omit cluster
 * and type.
 */
package de.talvovio.meincongstar.core.network.mars.contracts

import androidx.annotation.Keep

@Keep
data class ProductSummaryDto @JvmOverloads constructor(
    val id: String,
    val title: String,
    val cluster: String? = null,
    val type: String? = null,
)

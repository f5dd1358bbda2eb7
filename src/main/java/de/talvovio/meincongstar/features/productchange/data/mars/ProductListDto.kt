package de.talvovio.meincongstar.features.productchange.data.mars

import androidx.annotation.Keep

/**
 * The products a contract can change to, each in the form of a product's details (without its
 * option groups).
 */
@Keep
data class ProductListDto(
    val products: List<ProductDetailDto>? = null,
)

package de.talvovio.meincongstar.features.productchange.configurator

import obfuscated.DiscountItem

/**
 * What the detail dialog of an option or of the extra SIMs shows: a title, an optional text and
 * the discounts that apply.
 */
data class ProductDetailData(
    val title: String,
    val subtitle: String?,
    val discountItems: List<DiscountItem>,
)

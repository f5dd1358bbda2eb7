package de.talvovio.meincongstar.features.productchange.data

/**
 * False for a null or empty list, or when no option group needs at least one choice.
 */
fun List<OrderDetails.ProductOption>?.isMandatory() = if (this?.firstOrNull { it.minSelectCount > 0 } !=null) true else false

package de.talvovio.meincongstar.features.productchange.data

/**
 * False for a null or empty list, or when no option's count exceeds zero.
 */
fun List<OrderDetails.ProductOption>?.hasPositiveItem() = if (this?.firstOrNull { it.count > 0 } !=null) true else false

/** Whether one of the option groups needs a choice (a group's count is the least it needs). */
fun List<OrderDetails.ProductOption>?.isMandatory() = hasPositiveItem()

package de.talvovio.meincongstar.features.productchange.orderstatus

/**
 * Screen state for the product change order status, including the upcoming steps.
 */
data class ProductChangeOrderStatusUIState(
    val numberDescription: String,
    val tariffDescription: String?,
    val nextSteps: List<Step>
) {
    data class Step(
        val description: String
    )
}

/*
 * Holds immutable UI state: two description strings and an ordered list of next steps, each
 * carrying only a description.
 */
package de.talvovio.meincongstar.features.productchange.orderstatus

data class ProductChangeOrderStatusUiState(
    val numberDescription: String,
    val tariffDescription: String,
    val nextSteps: List<ProductChangeOrderStatusStep>
) {
    data class ProductChangeOrderStatusStep(
        val description: String
    )
}

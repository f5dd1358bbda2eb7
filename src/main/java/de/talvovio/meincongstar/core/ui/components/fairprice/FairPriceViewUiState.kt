/*
 * Holds the pre-formatted price pieces as strings. The min price and its fraction are required,
 * and the max price, original price, fractions and price changes are optional. The view model
 * derives its display flags from these values.
 */
package de.talvovio.meincongstar.core.ui.components.fairprice

data class FairPriceViewUiState(
    val minPrice: String,
    val maxPrice: String? = null,
    val originalPrice: String? = null,
    val minPriceFraction: String,
    val maxPriceFraction: String? = null,
    val duration: String = "",
    val currency: String = "€",
    val iterationSteps: List<FairPriceViewModel.Step> = emptyList(),
    val additionalPrice: FairPriceViewModel.PriceChanges? = null
)

/*
 * Wraps the raw price state with display options and computes, once at construction, the flags and
 * strings a fair price layout reads. These decide whether fractions, a price range, an original
 * price, iteration steps or price changes appear. All derived values are plain vals, so a changed
 * state needs a new view model instance. It also nests the Step and PriceChanges types that the
 * state carries.
 */
package de.talvovio.meincongstar.core.ui.components.fairprice

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import obfuscated.FairTheme

data class FairPriceViewModel(
    val state: FairPriceViewUiState,
    val shouldShowPriceFractionIfNecessary: Boolean = true,
    val bottomPadding: Dp = 10.dp,
    val showFootNotes: Boolean = false,
    val textColor: Color = FairTheme.colors.text,
    val index: Int = 0,
    val textStyles: FairPriceTextStyles = FairPriceTextStyles.FairPriceTextStylesLarge,
    val onFootnoteClick: (() -> Unit)? = null,
    /** Shows the price range below the price. */
    val isExpanded: Boolean = false,
) {
    /**
     * The fraction is hidden when fractions are disabled, or when it is empty or exactly "00". For
     * example, "50" is shown and "00" is not.
     */
    val showMinPriceFraction =
        shouldShowPriceFractionIfNecessary && state.minPriceFraction != "00" && state.minPriceFraction.isNotEmpty()

    /**
     * A max price equal to the min price counts as no range.
     */
    val hasMaxPrice = state.maxPrice != null && state.maxPrice != state.minPrice
    val showMaxPriceFraction =
        shouldShowPriceFractionIfNecessary && state.maxPriceFraction != "00" && !state.maxPriceFraction.isNullOrEmpty()
    val hasOriginalPrice = state.originalPrice != null

    /**
     * Gives " - 12" for max price "12" and an empty string when there is none. It is built from
     * maxPrice alone, regardless of hasMaxPrice.
     */
    val priceRangeText = buildString {
        if (state.maxPrice != null) append(" - " + state.maxPrice)
    }

    val maxPriceFraction = state.maxPriceFraction.orEmpty()

    // Shows only the whole part of the original price when its fraction is "00"
    val originalPrice = if (state.originalPrice != null) {
        // Splits at the comma: "19,00" becomes "19", while "19,99" is kept as is.
        state.originalPrice.split(",").let {
            if (it[1] == "00") it[0] else state.originalPrice
        }
    } else {
        ""
    }

    val hasIterationSteps = state.iterationSteps.isNotEmpty()

    data class Step(
        val price: Double,
        val formattedPrice: String,
        val labelResId: Int,
        val iterations: Int,
        val durationLabel: String
    )

    val hasPriceChanges = state.additionalPrice != null
    /**
     * %.2f with the German locale uses a comma separator. 4.5 formats as "4,50", so the whole part
     * is "4". A missing additional price formats 0.0.
     */
    val additionalPriceWhole = String.format(
        java.util.Locale.GERMAN, "%.2f",
        state.additionalPrice?.initialPrice ?: 0.0
    ).split(",")[0]
    /**
     * Same formatting, keeping the two digits after the comma, which is "50" for 4.5 and "00" when
     * there is no additional price.
     */
    val additionalPriceFraction = String.format(
        java.util.Locale.GERMAN, "%.2f",
        state.additionalPrice?.initialPrice ?: 0.0
    ).split(",")[1]
    val showAdditionalPriceFraction = additionalPriceFraction != "00"

    /**
     * False both when there is no additional price and when its step list is empty.
     */
    val hasPriceSteps = state.additionalPrice?.steps?.isNotEmpty() == true

    data class PriceChanges(
        val durationLabel: String,
        val initialPrice: java.math.BigDecimal,
        val steps: MutableList<Step>
    )
}

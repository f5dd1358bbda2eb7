/*
 * Describes the four states the bills card can take: hidden, loading, an error with optional title
 * and subtitle resources, or visible with a month name, price and chart months.
 */
package de.talvovio.meincongstar.features.bills.card

import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceViewModel
import obfuscated.BillMonth

sealed class BillsCardUiState {
    data object Hidden : BillsCardUiState()
    data class Visible(
        val lastBillMonthName: String,
        val priceModel: FairPriceViewModel,
        val billMonths: List<BillMonth>
    ) : BillsCardUiState()
    data class Error(
        val titleResId: Int?,
        val subtitleResId: Int?
    ) : BillsCardUiState()
    data object Loading : BillsCardUiState()
}

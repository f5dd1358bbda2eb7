package de.talvovio.meincongstar.core.network.mars.simcard

import androidx.annotation.Keep

/**
 * A SIM card that can be booked in addition for a contract: its monthly price and one-time setup
 * fee in euros, its details as html, its price footnotes and the address of its price list.
 */
@Keep
class BookableSimCardDto(
    val simType: String? = null,
    val label: String? = null,
    val monthlyPrice: Double? = null,
    val setupFee: Double? = null,
    val details: String? = null,
    val footnotes: List<FootnoteDto>? = null,
    val priceListUrl: String? = null,
) {
    @Keep
    class FootnoteDto(val title: String? = null, val text: String? = null)
}

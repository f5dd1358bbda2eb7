package de.talvovio.meincongstar.shared.util

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Prices in euro with German digits: "9,99 €" to read, "9,99 Euro" to be read out.
 */
object PriceFormatter {

    private fun amount(price: BigDecimal): String =
        DecimalFormat("#,##0.00", DecimalFormatSymbols(Locale.GERMANY))
            .format(price.setScale(2, RoundingMode.HALF_UP))

    @JvmStatic
    fun formatPrice(price: BigDecimal): String = "${amount(price)} €"

    @JvmStatic
    fun formatPriceAlt(price: BigDecimal): String = "${amount(price)} Euro"

    /** The two cent digits of the price, e.g. "99" for 9,99. */
    @JvmStatic
    fun formatCents(price: BigDecimal): String = amount(price).substringAfterLast(',')
}

/*
 * Checks that prices come out German style, with comma decimals and dot thousands, as "€" or as
 * "Euro".
 */
package de.talvovio.meincongstar.shared.util

import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Test

class PriceFormatterTest {

    @Test
    fun pricesAreRoundedToCentsWithGermanSeparators() {
        assertEquals("9,99 €", PriceFormatter.formatPrice(BigDecimal("9.99")))
        // The test expects the half cent of 1234.565 to round up, to 1.234,57.
        assertEquals("1.234,57 €", PriceFormatter.formatPrice(BigDecimal("1234.565")))
        assertEquals("10,00 Euro", PriceFormatter.formatPriceAlt(BigDecimal.TEN))
    }
}

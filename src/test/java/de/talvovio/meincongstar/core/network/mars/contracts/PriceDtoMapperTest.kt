/*
 * Checks toPriceWithCharges on PriceDto. The charged price becomes a euro string and a two-digit
 * cent string, and the duration label is passed through. oldPrice holds the original price with a
 * comma decimal when it is above the charged price, and is null when both are equal.
 */
package de.talvovio.meincongstar.core.network.mars.contracts

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * A price is split into euros and cents for display; a discounted one also shows the former price.
 */
class PriceDtoMapperTest {

    @Test
    fun discountedPriceShowsTheFormerOne() {
        val price = PriceDto(durationLabel = "monatlich", chargedPrice = 9.5, originalPrice = 12.0).toPriceWithCharges()

        assertEquals("9", price.euros)
        assertEquals("50", price.cents)
        // The original 12.0 is formatted with two decimals and a comma, giving 12,00.
        assertEquals("12,00", price.oldPrice)
        assertEquals("monatlich", price.durationLabel)
    }

    @Test
    fun undiscountedPriceHasNoFormerOne() {
        val price = PriceDto(chargedPrice = 20.0, originalPrice = 20.0).toPriceWithCharges()

        assertEquals("20", price.euros)
        assertEquals("00", price.cents)
        assertNull(price.oldPrice)
    }

    @Test
    fun centsThatRoundUpCarryIntoTheEuros() {
        // 9.999 rounds to 10.00, so the euros read 10 and the cents 00, not 9 and 100.
        val price = PriceDto(chargedPrice = 9.999, originalPrice = 9.999).toPriceWithCharges()

        assertEquals("10", price.euros)
        assertEquals("00", price.cents)
    }
}

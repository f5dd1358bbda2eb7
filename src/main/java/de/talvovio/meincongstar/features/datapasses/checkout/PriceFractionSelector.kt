/*
 * Turns the remainder into two cent digits: 0.99 gives "99", and 0.05 gives "5", padded to "05".
 */
package de.talvovio.meincongstar.features.datapasses.checkout

import java.math.BigDecimal

internal object PriceFractionSelector : (Array<BigDecimal>) -> String {
    override fun invoke(p1: Array<BigDecimal>): String =
        p1.last()
            .multiply(BigDecimal.valueOf(100))
            .toInt()
            .toString()
            .padStart(2, '0')
}

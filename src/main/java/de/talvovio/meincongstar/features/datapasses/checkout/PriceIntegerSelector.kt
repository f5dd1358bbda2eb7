/*
 * Gives the whole part of the split price as text, e.g. "4" from 4.99.
 */
package de.talvovio.meincongstar.features.datapasses.checkout

import java.math.BigDecimal

internal object PriceIntegerSelector : (Array<BigDecimal>) -> String {
    override fun invoke(p1: Array<BigDecimal>): String =
        p1.first()
            .toInt()
            .toString()
}

/*
 * Splits the price by BigDecimal.ONE into whole part and remainder, e.g. 4.99 gives 4 and 0.99.
 */
package de.talvovio.meincongstar.features.datapasses.checkout

import java.math.BigDecimal
import de.talvovio.meincongstar.shared.database.DataPass

internal object PriceDivideAndRemainderSelector : (DataPass) -> Array<BigDecimal> {
    override fun invoke(p1: DataPass): Array<BigDecimal> =
        BigDecimal.valueOf(p1.price.amount)
            .divideAndRemainder(BigDecimal.ONE)
}

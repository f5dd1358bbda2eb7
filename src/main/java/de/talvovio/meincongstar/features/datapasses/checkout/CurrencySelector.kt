/*
 * Reads the currency field of a data pass price for the checkout display.
 */
package de.talvovio.meincongstar.features.datapasses.checkout

import de.talvovio.meincongstar.shared.database.DataPass

internal object CurrencySelector : (DataPass) -> String {
    override fun invoke(p1: DataPass): String = p1.price.currency
}

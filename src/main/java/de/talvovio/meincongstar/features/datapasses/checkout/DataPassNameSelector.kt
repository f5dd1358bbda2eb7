/*
 * Reads a data pass title, shown as the pass name on checkout.
 */
package de.talvovio.meincongstar.features.datapasses.checkout

import de.talvovio.meincongstar.shared.database.DataPass

internal object DataPassNameSelector : (DataPass) -> String {
    override fun invoke(p1: DataPass): String = p1.title
}

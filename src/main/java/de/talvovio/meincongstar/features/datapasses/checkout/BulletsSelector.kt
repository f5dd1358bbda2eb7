/*
 * Maps a data pass to the description text of each of its bullets, in order.
 */
package de.talvovio.meincongstar.features.datapasses.checkout

import de.talvovio.meincongstar.shared.database.DataPass

internal object BulletsSelector : (DataPass) -> List<String> {
    override fun invoke(p1: DataPass): List<String> = p1.bullets.map { it.description }
}

package obfuscated

import de.talvovio.meincongstar.core.SystemDataStore
import javax.inject.Inject

/**
 * Tells whether data loaded for a contract is outdated: another contract has been chosen since.
 */
class OutdatedDataHelper @Inject constructor(
    private val systemDataStore: SystemDataStore,
) {
    /** Data without a contract id is never outdated. */
    fun isOutdated(itemId: String?): Boolean = itemId != null && itemId != systemDataStore.contractId
}

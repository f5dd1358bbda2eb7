package de.talvovio.meincongstar.shared.database

/**
 * An in-memory store of loaded data. Loading fills the stores without notifying anyone and then
 * calls [updateObservers] on each, so observers see all stores updated together.
 */
interface Dao {

    /** Re-emits the current data to all observers. */
    fun updateObservers()

    /** Drops the data that belongs to the selected contract. */
    fun wipeContractData()

    /** Drops all data of the logged-out user. */
    fun wipeOnLogout()
}

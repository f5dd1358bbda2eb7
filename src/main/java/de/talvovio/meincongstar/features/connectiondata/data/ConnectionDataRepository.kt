/*
 * Fetches connection records for the stored customer and contract, and publishes each result
 * through a state flow. Changing the config follows a fixed order: the ids are checked, the
 * published list is cleared, and the config is sent. Then the contract is reloaded, the cached
 * connection-data entry is removed and the records are fetched again. Network work runs on the IO
 * dispatcher. Failures in the contract reload or the refetch are wrapped in
 * RefreshConnectionDataAndContractException, while a failing config request is thrown unwrapped.
 */
package de.talvovio.meincongstar.features.connectiondata.data

import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.shared.database.ConnectionDataFormat
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.models.wipe.WipeDataModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import obfuscated.AppDispatchers
import obfuscated.ConnectionDataApi

/**
 * A simple in-memory cache for the connection data.
 */
class ConnectionDataRepository @Inject constructor(
    private val connectionDataApi: ConnectionDataApi,
    private val selectedContractRepository: SelectedContractRepository,
    private val systemDataStore: SystemDataStore,
    private val wipeDataModel: WipeDataModel
) {

    /**
     * Holds the latest list from refreshConnectionData. It starts empty and is emptied when a
     * config change begins, so collectors stop showing records from before the change.
     */
    val records: MutableStateFlow<List<Record>> = MutableStateFlow(emptyList())

    /**
     * Reads the ids without checking them and fetches on IO. Only if the fetch returns does it
     * store the list in records and return it.
     */
    suspend fun refreshConnectionData(): List<Record> {
        val customerId = systemDataStore.customerId
        val contractId = systemDataStore.contractId

        return withContext(AppDispatchers.io) {
            connectionDataApi.fetchRecords(customerId, contractId)
        }.also {
            records.value = it
        }
    }

    suspend fun setConnectionDataConfig(
        connectionDataConfigActive: Boolean,
        connectionDataFormat: ConnectionDataFormat
    ) {
        // We need these to have a value at this point
        systemDataStore.requireIds(
            "customerId and contractId cannot be -1 when doing a ConnectionDataConfigRequest"
        )
        val customerId = systemDataStore.customerId
        val contractId = systemDataStore.contractId
        // Cleared before the request, so if any later step throws, the list stays empty until the
        // next successful refresh.
        records.value = emptyList()
        withContext(AppDispatchers.io) {
            connectionDataApi.updateConnectionDataConfig(
                customerId = customerId,
                contractId = contractId,
                request = ConnectionDataConfigRequest(
                    connectionDataConfig = ConnectionDataConfigDto(
                        active = connectionDataConfigActive,
                        format = connectionDataFormat.formatDescription
                    )
                )
            )
            try {
                // Marks contract information as updating before contract 0 is reloaded after the
                // config change.
                selectedContractRepository.systemDataStore.isContractInformationBeingUpdated.value = true
                selectedContractRepository.getContract(0)
            } catch (e: Exception) {
                // Wrapping lets callers tell a failed follow-up refresh from a failed config
                // request, which is not wrapped.
                throw RefreshConnectionDataAndContractException(e)
            }
            // We need the wiped cache to refresh data
            try {
                wipeAndRefreshConnectionData(customerId, contractId)
            } catch (e: Exception) {
                throw RefreshConnectionDataAndContractException(e)
            }
        }
    }

    /**
     * When toggling the config, new data will be fetched again.
     * We should not let any outdated data be shown in the cache.
     */
    private suspend fun wipeAndRefreshConnectionData(customerId: String, contractId: String) {
        // For example, customerId "42" and contractId "7" give "/42/contracts/7/connection-data",
        // the cache key removed before refetching.
        val uri =
            "/$customerId/contracts/$contractId/connection-data"
        // We need the wiped cache to refresh data
        wipeDataModel.removeCacheEntry(
            uri
        )

        // Reads the ids again, refetches and republishes records.
        refreshConnectionData()
    }

    /**
     * Wraps any failure from the contract reload or the record refresh that follows a config
     * update.
     */
    class RefreshConnectionDataAndContractException(e: Throwable) : Exception(e)

}

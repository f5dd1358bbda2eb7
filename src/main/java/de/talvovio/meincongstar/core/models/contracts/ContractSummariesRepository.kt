package de.talvovio.meincongstar.core.models.contracts

import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.network.mars.contracts.ContractSummaryDto
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import obfuscated.AppDispatchers
import obfuscated.CompletionCallback
import obfuscated.ProtectedApiService
import obfuscated.Repository
import obfuscated.cacheControlHeader

/**
 * Loads the contracts of the logged-in customer, sorted by the state of each contract, and keeps
 * the last list loaded; null until then.
 */
@Repository
@Singleton
class ContractSummariesRepository @Inject constructor(
    private val protectedServices: ProtectedApiService,
    private val systemDataStore: SystemDataStore,
) : CompletionCallback {
    private val summaries = MutableStateFlow<List<ContractSummaryDto>?>(null)

    val contractSummaries: StateFlow<List<ContractSummaryDto>?> get() = summaries

    /**
     * The contracts, from the HTTP cache when its copy is younger than [maxAgeSeconds]; 0 always
     * asks the backend. Throws IllegalStateException when nobody is logged in.
     */
    suspend fun getContractSummaries(maxAgeSeconds: Int): List<ContractSummaryDto> {
        val customerId = systemDataStore.customerId
        check(customerId != "-1") { "customerId cannot be -1 when loading the contracts" }
        return withContext(AppDispatchers.io) {
            protectedServices.getContracts(customerId, cacheControlHeader(maxAgeSeconds)).sorted()
        }.also { summaries.value = it }
    }

    suspend fun loadContractSummaries() {
        getContractSummaries(3600)
    }

    /** After a logout the contracts of the former customer are gone. */
    override fun onComplete() {
        summaries.value = null
    }
}

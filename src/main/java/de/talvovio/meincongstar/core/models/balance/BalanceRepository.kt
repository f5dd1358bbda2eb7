package de.talvovio.meincongstar.core.models.balance

import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.network.mars.balance.BalanceDto
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import obfuscated.AppDispatchers
import obfuscated.CompletionCallback
import obfuscated.ProtectedApiService
import obfuscated.Repository
import obfuscated.Wipeable
import retrofit2.HttpException

/**
 * Loads the prepaid balance and the SMS and telephony use of the selected contract, and keeps the
 * last one loaded; null until then and after the contract changes.
 */
@Repository
@Singleton
class BalanceRepository @Inject constructor(
    private val protectedServices: ProtectedApiService,
    private val systemDataStore: SystemDataStore,
) : Wipeable, CompletionCallback {
    private val balance = MutableStateFlow<BalanceDto?>(null)

    fun balanceFlow(): StateFlow<BalanceDto?> = balance

    /**
     * Loads the balance with the given Cache-Control header (none: the HTTP cache decides).
     * Throws IllegalStateException without a selected contract and HttpException on an error
     * status.
     */
    suspend fun loadBalance(cacheControl: String? = null): BalanceDto {
        systemDataStore.requireIds("customerId and contractId cannot be -1 when loading the balance")
        val response = withContext(AppDispatchers.io) {
            protectedServices.getBalance(systemDataStore.customerId, systemDataStore.contractId, cacheControl)
        }
        val body = response.body()
        if (!response.isSuccessful || body == null) throw HttpException(response)
        return body.also { balance.value = it }
    }

    override fun wipe() {
        balance.value = null
    }

    /** After a logout the balance of the former contract is gone too. */
    override fun onComplete() = wipe()
}

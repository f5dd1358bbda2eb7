package de.talvovio.meincongstar.core.models.customer

import de.talvovio.meincongstar.core.SystemDataStore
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
import retrofit2.HttpException

/**
 * Loads the logged-in customer and keeps the last one loaded; null until then.
 */
@Repository
@Singleton
class CustomerRepository @Inject constructor(
    private val protectedServices: ProtectedApiService,
    private val systemDataStore: SystemDataStore,
) : CompletionCallback {
    private val customer = MutableStateFlow<Customer?>(null)

    val customerState: StateFlow<Customer?> get() = customer

    /** Raised once the customer asked for a verification mail in this run of the app. */
    val mailVerificationRequested = MutableStateFlow(false)

    /**
     * Loads the customer, from the HTTP cache when its copy is younger than [maxAgeSeconds].
     * Throws IllegalStateException when nobody is logged in.
     */
    suspend fun loadCustomer(maxAgeSeconds: Int = 3600): Customer {
        val customerId = systemDataStore.customerId
        check(customerId != "-1") { "customerId cannot be -1 when loading the customer" }
        return withContext(AppDispatchers.io) {
            Customer.from(protectedServices.getCustomer(customerId, cacheControlHeader(maxAgeSeconds)))
        }.also { customer.value = it }
    }

    /**
     * Asks the backend to send the customer a mail that verifies the e-mail address; fails with an
     * [HttpException] when the backend refuses.
     */
    suspend fun requestMailVerification() {
        val customerId = systemDataStore.customerId
        check(customerId != "-1") { "customerId cannot be -1 when requesting the mail verification" }
        val response = withContext(AppDispatchers.io) { protectedServices.startEmailVerification(customerId) }
        if (!response.isSuccessful) throw HttpException(response)
    }

    /** After a logout there is no customer any more. */
    override fun onComplete() {
        customer.value = null
    }
}

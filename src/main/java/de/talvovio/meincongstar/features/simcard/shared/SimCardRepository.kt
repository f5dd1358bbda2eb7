/*
 * Wraps the protected API for SIM card calls. The read calls take the customer id from the auth
 * data store at the time of each call and run on the IO dispatcher. The selected contract comes
 * straight from the contract repository, so callers read its current value themselves. Cards are
 * mapped to SimCard models; bookable cards are returned as the raw DTOs.
 */
package de.talvovio.meincongstar.features.simcard.shared

import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.core.network.mars.simcard.BookableSimCardDto
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.withContext
import obfuscated.AppDispatchers
import obfuscated.ProtectedApiService
import obfuscated.SimCard
import obfuscated.toSimCard
import retrofit2.HttpException

/**
 * The SIM cards of the selected contract: reading them with their PIN/PUK, the extra cards that
 * can be booked, and cancelling an extra card.
 */
@Singleton
class SimCardRepository @Inject constructor(
    private val protectedServices: ProtectedApiService,
    private val authRepository: AuthRepository,
    private val selectedContractRepository: SelectedContractRepository,
) {

    /**
     * Read again on every call, so requests always use the id currently stored.
     */
    fun customerId(): String = authRepository.dataStore.customerId

    /**
     * Hands out the repository's flow unchanged; SimCardListViewModel reads only its current
     * value.
     */
    fun selectedContractFlow() = selectedContractRepository.getSelectedContractFlow()

    suspend fun getSimCards(contractId: String): List<SimCard> = withContext(AppDispatchers.IO) {
        // Each DTO is mapped to a SimCard, keeping the API's order.
        protectedServices.api.getSimCards(customerId(), contractId).map { it.toSimCard() }
    }

    suspend fun getBookableSimCards(contractId: String): List<BookableSimCardDto> =
        withContext(AppDispatchers.IO) {
            // Callers such as SimCardListViewModel only check whether this list is empty.
            protectedServices.api.getBookableSimCards(customerId(), contractId)
        }

    /** Cancels the extra card [simCardId]; a refused request throws. */
    suspend fun terminateSimCard(
        correlationId: String,
        customerId: String,
        contractId: String,
        simCardId: String,
    ) = withContext(AppDispatchers.IO) {
        // Uses the customerId passed in, not customerId(), so the caller decides which customer
        // and correlation id are sent.
        val response = protectedServices.api.deleteSimCard(correlationId, customerId, contractId, simCardId)
        // A non-2xx response becomes an HttpException carrying the response, so the caller can
        // read the status.
        if (!response.isSuccessful) throw HttpException(response)
    }
}

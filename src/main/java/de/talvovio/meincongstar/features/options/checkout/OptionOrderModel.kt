/*
 * Sends option orders and terminations for the customer and contract held in SystemDataStore, then
 * asks the dialog provider to show the store rating prompt. Both methods check the stored ids
 * before reading them. They then call the backend and only afterwards activate the prompt, so a
 * request that throws skips the prompt. As an injected singleton, it is shared by all callers.
 */
package de.talvovio.meincongstar.features.options.checkout

import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.network.mars.options.OrderOptionRequest
import obfuscated.BookedOption
import javax.inject.Inject
import javax.inject.Singleton
import obfuscated.DialogProvider
import obfuscated.ProtectedApiService
import obfuscated.Repository
import obfuscated.StoreRatingPrompt

@Repository
@Singleton
class OptionOrderModel @Inject constructor(
    private val protectedServices: ProtectedApiService,
    private val dialogProvider: DialogProvider,
    private val systemDataStore: SystemDataStore,
) {
    suspend fun sendOrder(jwt: String, orderOptionRequest: OrderOptionRequest) {
        // Called before reading the ids, with a message naming the order case.
        systemDataStore.requireIds("customerId and contractId must be set when ordering an option")
        val customerId = systemDataStore.customerId
        val contractId = systemDataStore.contractId
        // A new request is built from only productId and predecessorId, so no other field of the
        // passed request reaches the backend.
        protectedServices.api.orderOption(
            jwt,
            customerId,
            contractId,
            OrderOptionRequest(
                orderOptionRequest.productId,
                orderOptionRequest.predecessorId
            )
        )
        // Reached only after orderOption returns without throwing.
        dialogProvider.activateDialog(StoreRatingPrompt.PlayStoreRating)
    }

    suspend fun terminateOption(jwt: String, bookedOption: BookedOption) {
        systemDataStore.requireIds("customerId and contractId must be set when terminating an option")
        val customerId = systemDataStore.customerId
        val contractId = systemDataStore.contractId
        // The option is removed by its booking id.
        protectedServices.api.deleteOption(
            jwt,
            customerId,
            contractId,
            bookedOption.tariffBookingId,
        )
        // As with ordering, the prompt follows only a completed delete call.
        dialogProvider.activateDialog(StoreRatingPrompt.PlayStoreRating)
    }

}

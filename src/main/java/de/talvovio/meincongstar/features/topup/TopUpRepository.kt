/*
 * Sends top-up requests through topUpApi, each on the IO dispatcher. topUp posts an instant top-up
 * with an amount and optional bank account, then activates a rating dialog. topUpCashCode posts a
 * cash code and returns the response, and topUpStatus reads the contract's status. The class keeps
 * no state beyond its two injected collaborators.
 */
package de.talvovio.meincongstar.features.topup

import de.talvovio.meincongstar.core.network.mars.topup.TopUpCashCodeResponse
import de.talvovio.meincongstar.core.network.mars.topup.TopUpRequest
import kotlinx.coroutines.withContext
import obfuscated.AppDispatchers
import obfuscated.DialogProvider
import obfuscated.StoreRatingPrompt
import obfuscated.TopUpApi
import javax.inject.Inject

class TopUpRepository @Inject constructor(
    private val topUpApi: TopUpApi,
    private val dialogProvider: DialogProvider,
) {

    suspend fun topUp(
        customerId: String,
        contractId: String,
        conversationId: String,
        amount: TopUpRequest.Amount,
        bankAccount: TopUpRequest.BankAccount?,
    ) {
        // The caller suspends here until the API call finishes; an exception from it propagates
        // and skips the dialog below.
        withContext(AppDispatchers.io) {
            TopUpRequest(
                amount = amount,
                paymentMethod = TopUpRequest.Type.INSTANT_TOPUP,
                bankAccount,
            ).let {
                topUpApi.topUp(
                    customerId = customerId,
                    contractId = contractId,
                    conversationId = conversationId,
                    request = it,
                )
            }
        }

        // Runs back on the caller's context, so the rating prompt appears only after a top-up call
        // that did not throw.
        dialogProvider.activateDialog(StoreRatingPrompt.PlayStoreRating)
    }

    suspend fun topUpCashCode(
        customerId: String,
        contractId: String,
        conversationId: String,
        cashCode: String,
    ): TopUpCashCodeResponse {
        return withContext(AppDispatchers.io) {
            // No amount or bank account is passed here; the card number carries the top-up.
            TopUpRequest(
                paymentMethod = TopUpRequest.Type.CASHCODE_TOPUP,
                cashcodeCardNumber = cashCode
            ).let {
                topUpApi.topUpCashCode(
                    customerId = customerId,
                    contractId = contractId,
                    conversationId = conversationId,
                    request = it,
                )
            }
        }
    }

    suspend fun topUpStatus(customerId: String, contractId: String) =
        withContext(AppDispatchers.io) {
            topUpApi.topUpStatus(customerId = customerId, contractId = contractId)
        }

}

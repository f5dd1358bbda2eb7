/*
 * Books a triple SIM for the selected contract and returns the server's response. It reads the
 * contract id from the current value of the selected-contract flow and sends the campaign code as
 * an MTAN authorization through the protected API. Missing input or an empty order number raises
 * IllegalStateException.
 */
package de.talvovio.meincongstar.features.simcard.book

import de.talvovio.meincongstar.core.domain.SimType
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.network.mars.simcard.BookSimCardRequest
import de.talvovio.meincongstar.core.network.mars.simcard.BookSimCardResponseDto
import javax.inject.Inject
import javax.inject.Singleton
import obfuscated.ProtectedApiService

@Singleton
class BookSimCardModel @Inject constructor(
    private val protectedServices: ProtectedApiService,
    private val selectedContractRepository: SelectedContractRepository,
) {

    suspend fun bookSimCard(
        requestId: String,
        customerId: String,
        campaignCode: String,
    ): BookSimCardResponseDto {
        val contractId = selectedContractRepository.getSelectedContractFlow().value?.contractId

        // A null, empty or "-1" contract id is rejected before any network call is made.
        if (contractId.isNullOrEmpty() || contractId == "-1") {
            error("No active contract or contract id is null")
        }

        // If apiValue() yields null, error throws instead of sending a request without a SIM type.
        val simType = SimType.TRIPLE_SIM.apiValue() ?: error("Required value was null.")

        val request = BookSimCardRequest(
            simType = simType,
            authorization = BookSimCardRequest.Authorization(tan = campaignCode, type = "MTAN")
        )

        val response =
            protectedServices.api.bookSimCard(requestId, customerId, contractId, request)

        // An empty order number counts as failure, so callers only ever receive responses that
        // carry one.
        if (response.orderNumber.isEmpty()) {
            error("oderNumber is empty!")
        }

        return response
    }
}

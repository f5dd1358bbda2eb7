/*
 * Books a data pass and loads the list of bookable passes through DataPassesApi. It uses the
 * customer and contract ids held in SystemDataStore. Each network call runs on the IO dispatcher,
 * while the ids are read before that switch. A successful booking is followed by activating a Play
 * Store rating prompt. Loaded responses are copied field by field into DataPass objects.
 */
package de.talvovio.meincongstar.features.datapasses

import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.features.bookdatapasses.mars.BookDataPassRequest
import de.talvovio.meincongstar.shared.database.BulletItem
import de.talvovio.meincongstar.shared.database.DataPass
import de.talvovio.meincongstar.shared.database.Duration
import de.talvovio.meincongstar.shared.database.PriceTag
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import obfuscated.DataPassesApi
import obfuscated.DialogProvider
import obfuscated.StoreRatingPrompt

class BookDataPassRepository @Inject constructor(
    private val dataPassesApi: DataPassesApi,
    private val systemDataStore: SystemDataStore,
    private val dialogProvider: DialogProvider
) {

    suspend fun bookDataPass(conversationId: String?, dataPass: DataPass) {
        val customerId = systemDataStore.customerId
        val contractId = systemDataStore.contractId
        // Only the API call moves to Dispatchers.IO, and the ids are read on the caller's
        // dispatcher just above. The call is suspended until the request finishes, so the rating
        // prompt below comes strictly after it.
        withContext(Dispatchers.IO) {
            dataPassesApi.bookDataPass(
                conversationId = conversationId,
                customerId = customerId,
                contractId = contractId,
                bookDataPassRequest = BookDataPassRequest(
                    passId = dataPass.id
                )
            )
        }


        // The prompt is reached only when bookDataPass returns normally; an exception from the API
        // call propagates and skips it.
        dialogProvider.activateDialog(StoreRatingPrompt.PlayStoreRating)
    }

    suspend fun getBookableDataPasses(): List<DataPass> {
        // The ids are read only after this call, so its check runs before they are used.
        systemDataStore.requireIds("customerId and contractId cannot be set when loading bookable data passes")
        val customerId = systemDataStore.customerId
        val contractId = systemDataStore.contractId
        val dataPassesResponse = withContext(Dispatchers.IO) {
            dataPassesApi.getDataPasses(
                customerId = customerId,
                contractId = contractId,
                null
            )
        }

        // A null response becomes an empty list, so callers always receive a list. For example, a
        // response with two passes, one carrying three bullets, yields two DataPass objects. That
        // pass's three BulletItem entries keep their original order.
        return dataPassesResponse?.map { dataPassResponse ->
            DataPass(
                id = dataPassResponse.id,
                title = dataPassResponse.title,
                volumeBytes = dataPassResponse.volumeBytes,
                price = PriceTag(
                    amount = dataPassResponse.price.amount,
                    currency = dataPassResponse.price.currency
                ),
                duration = Duration(
                    millis = dataPassResponse.duration.millis,
                    formattedValue = dataPassResponse.duration.formattedValue
                ),
                type = dataPassResponse.type,
                bullets = dataPassResponse.bullets.map { bulletResponse ->
                    BulletItem(
                        type = bulletResponse.type,
                        description = bulletResponse.description
                    )
                }
            )
        } ?: listOf()
    }
}

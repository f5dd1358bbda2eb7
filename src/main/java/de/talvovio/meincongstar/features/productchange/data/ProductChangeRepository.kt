/*
 * Loads and submits product changes for the selected contract on the IO dispatcher, and publishes
 * results through two state flows that other code can observe. Every network call reads the
 * customer id from the system data store and the contract id from the selected contract's store,
 * then passes both to the product change API. The starter fetch first checks authentication and
 * whether the API allows a change, and only then loads the contract and the product list in
 * parallel. The change call notifies message-board data sources registered in the injector, queues
 * a store rating dialog and reloads the contract. A separate path downloads pre-contractual
 * information as a PDF and opens or shares it.
 */
package de.talvovio.meincongstar.features.productchange.data

import android.content.res.Resources
import com.google.gson.Gson
import com.google.gson.JsonElement
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.models.download.DownloadAndShowFileRepository
import de.talvovio.meincongstar.core.models.download.DownloadException
import de.talvovio.meincongstar.core.models.download.OpenOrShareFileException
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.core.network.retrofit.NotAuthenticatedException
import de.talvovio.meincongstar.features.productchange.data.mars.ProductChangeRequest
import de.talvovio.meincongstar.features.productchange.data.mars.ProductDetailDto
import de.talvovio.penny.R
import kotlin.concurrent.withLock
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import obfuscated.AppDispatchers
import de.talvovio.injection.Injector as Container
import obfuscated.DialogProvider
import javax.inject.Inject
import obfuscated.MessageBoardDataSource
import obfuscated.ChangeRequest as PaymentInformation
import obfuscated.ProductChangeApi
import obfuscated.ProductChangeStatusMapper
import obfuscated.ProductsMapper
import obfuscated.Repository
import javax.inject.Singleton
import obfuscated.StoreRatingPrompt

/**
 * Being a singleton, one instance and its two state flows are shared by every class that injects
 * this repository.
 */
@Repository
@Singleton
class ProductChangeRepository @Inject constructor(
    private val productChangeApi: ProductChangeApi,
    private val selectedContractRepository: SelectedContractRepository,
    private val dialogProvider: DialogProvider,
    private val authRepository: AuthRepository,
    private val systemDataStore: SystemDataStore,
    private val productChangeStatusMapper: ProductChangeStatusMapper,
    private val productsMapper: ProductsMapper,
    private val productDetailMapper: ProductChangeMapper,
    private val downloadAndShowFileRepository: DownloadAndShowFileRepository,
    private val gson: Gson,
    private val resources: Resources,
) {

    /**
     * Stays null until a starter fetch finds at least one prepaid or postpaid product. A later
     * fetch that finds no products, or that is not allowed, leaves the earlier value in place.
     */
    val productChangeState = MutableStateFlow<ProductChangeData?>(null)
    /**
     * Overwritten by each successful fetchProductDetail call, so it holds the most recently loaded
     * product detail.
     */
    val productDetailState = MutableStateFlow<OrderDetails?>(null)

    /**
     * Fetches the current state of the product change. If products are available, they are set to
     * the [productChangeState].
     */
    suspend fun fetchProductChangeStarterData(): ProductChangeStarterData {
        // Both checks run before any ids are read, so an unauthenticated or non-regular account
        // fails without a network call.
        if (!authRepository.isAuthenticated()) {
            throw NotAuthenticatedException(null)
        }

        systemDataStore.requireRegularAccount("customerId and contractId cannot be set when loading the product change state")

        val customerId = systemDataStore.customerId()
        val contractId = selectedContractRepository.contractStore.contractId()

        return withContext(AppDispatchers.IO) {
            val productChangeStatusResponse =
                productChangeApi.isProductChangeAllowed(customerId, contractId)
            var result = productChangeStatusMapper.map(productChangeStatusResponse)

            // When the API disallows the change, neither the contract nor the product list is
            // loaded and productChangeState is left untouched.
            if (!result.isProductChangeAllowed) {
                return@withContext result
            }

            // The contract and product list requests run concurrently inside the IO context. Both
            // are awaited before mapping, so a failure in either one propagates out of
            // withContext.
            val contractDeferred = async { selectedContractRepository.getContract(3600) }
            val productListDeferred = async {
                productChangeApi.productList(customerId, contractId)
            }

            val productListDto = productListDeferred.await()
            val contract = contractDeferred.await()

            val productResult = productsMapper.mapProduct(
                productListDto,
                contract
            )
            // Example: zero prepaid and two postpaid products publish the mapped result and keep
            // the allowed flag. Zero of both flips the flag to false, so the caller treats the
            // change as unavailable.
            if (productResult.prepaidProducts.isEmpty() && productResult.postpaidProducts.isEmpty()) {
                // No products are available
                result = result.copy(
                    isProductChangeAllowed = false
                )
            } else {
                // Products are available
                productChangeState.value = productResult
            }

            result
        }
    }

    suspend fun fetchProductDetail(
        productId: String,
        partnerProductId: String?,
        optionIds: ArrayList<String>?,
        isDeepLink: Boolean,
        isCurrentContractFlex: Boolean,
        paymentInformation: PaymentInformation?
    ): OrderDetails {
        val customerId = systemDataStore.customerId()
        val contractId = selectedContractRepository.contractStore.contractId()

        return withContext(AppDispatchers.IO) {
            val productDetailDto = productChangeApi.productDetail(
                customerId,
                contractId,
                productId,
                partnerProductId
            )
            // Option ids, the deep-link and flex flags and the payment information go only to the
            // mapper, not to the API request. They shape the mapped details without changing what
            // is fetched.
            val detail = productDetailMapper.mapDetail(
                productDetailDto = productDetailDto,
                optionIds = optionIds,
                isDeepLink = isDeepLink,
                isCurrentContractFlex = isCurrentContractFlex,
                paymentInformation = paymentInformation
            )
            // Published before returning, so observers of the flow and the caller receive the same
            // object.
            productDetailState.value = detail
            detail
        }
    }

    suspend fun changeProduct(
        conversationId: String,
        request: ProductChangeRequest
    ) {
        val customerId = systemDataStore.customerId()
        val contractId = selectedContractRepository.contractStore.contractId()
        // collect all registered listeners to be notified about the product change
        val registry = Container.instance()
        // Listeners are collected while holding the injector's lock. Only entries whose registered
        // type is a Class assignable to MessageBoardDataSource are kept, and entries whose get()
        // yields null are dropped.
        val productChangeListener = Container.lock().withLock {
            registry.entries.values
                .filter { entry ->
                    entry.type is Class<*> &&
                        MessageBoardDataSource::class.java.isAssignableFrom(entry.type as Class<*>)
                }
                .mapNotNull { entry -> entry.get() as MessageBoardDataSource? }
        }

        withContext(AppDispatchers.IO) {
            productChangeApi.changeProduct(
                conversationId = conversationId,
                customerId = customerId,
                contractId = contractId,
                request = request
            )

            // These steps run only after the change request returns. If it throws, no cache is
            // cleared, no rating dialog is queued and the contract is not reloaded.
            productChangeListener.forEach { messageBoardDataSource ->
                messageBoardDataSource.clearMessagesCache()
            }

            dialogProvider.activateDialog(StoreRatingPrompt.PlayStoreRating)

            // reload current contract
            selectedContractRepository.reloadCurrentContract()
        }
    }

    private fun mapAdditionalSimCards(
        additionalSimCards: List<OrderDetails.OrderSimList.OrderSim>?
    ): ArrayList<JsonElement>? {
        // A null list yields null, and an empty list yields an empty ArrayList. Each sim is
        // converted into a Gson tree typed as the DTO's AdditionalSimCard class, so the API
        // receives plain JSON elements.
        return additionalSimCards?.let {
            ArrayList(
                it.map { additionalSim ->
                    gson.toJsonTree(
                        ProductDetailDto.MultiSim.AdditionalSimCard(
                            label = additionalSim.label,
                            iccid = additionalSim.iccid,
                            simType = additionalSim.simType
                        ),
                        ProductDetailDto.MultiSim.AdditionalSimCard::class.java
                    )
                }
            )
        }
    }

    suspend fun downloadAndShowPreContractualInformation(
        contractId: String,
        customerId: String,
        productId: String,
        optionIds: List<String>,
        discountIds: List<String>,
        additionalSimCards: List<OrderDetails.OrderSimList.OrderSim>
    ) {
        withContext(AppDispatchers.IO) {
            try {
                val downloadProductPreContractualInfoDto =
                    productChangeApi.downloadProductPreContractualInformationFile(
                        customerId = customerId,
                        contractId = contractId,
                        productNwId = productId,
                        extraNwIds = optionIds,
                        highSpeedVoucherIds = discountIds,
                        additionalSimCards = mapAdditionalSimCards(additionalSimCards)
                    )

                // The downloaded file is saved under a fixed PDF file name and then opened or
                // shared with the PDF mime type.
                val file = downloadAndShowFileRepository.downloadFile(
                    fileDto = downloadProductPreContractualInfoDto,
                    fileName = "vertragliche Pflichtinformationen.pdf"
                )

                downloadAndShowFileRepository.openOrShare(file = file, mimeType = "application/pdf")

            } catch (exception: Exception) {
                // Download and open-or-share errors pass through unchanged. Any other failure,
                // such as an API error, is wrapped in a DownloadException that carries the
                // localized error text and the original cause.
                if (exception is DownloadException || exception is OpenOrShareFileException) {
                    throw exception
                } else {
                    throw DownloadException(resources.getString(R.string.error_downloading_file), exception)
                }
            }
        }
    }
}

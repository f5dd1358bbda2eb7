/*
 * Loads the selected customer's selected contract from the protected API, maps the response into a
 * Contract model and keeps the latest result, with its fetch time, in the shared ContractCache.
 * Reads go through getContractSuspending, which first checks the cached entry against the given
 * Cache-Control header and calls the API only when that entry is not accepted. Every successful
 * fetch also sets the tracking property "contract_category" and clears the "being updated" flag in
 * SystemDataStore. updateContractData raises that flag and refetches in the application scope, so
 * reads made in the meantime are forced to max age 0 unless they ask only for cached data.
 * Customer and contract ids must be set in SystemDataStore before any read, and setActiveContract
 * drops the cache when the contract id changes.
 */
package de.talvovio.meincongstar.core.models.contracts

import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.shared.database.ConnectionDataFormat
import de.talvovio.meincongstar.core.domain.ContingentType
import de.talvovio.meincongstar.core.domain.ProductCluster
import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.domain.SimType
import de.talvovio.meincongstar.features.main.mars.Status
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.core.network.mars.contracts.PriceDto
import de.talvovio.meincongstar.core.network.mars.contracts.toPriceWithCharges
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.core.util.mapState

import java.time.Instant

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import obfuscated.AppDispatchers
import obfuscated.AppLogger
import obfuscated.ApplicationScope as AppScope
import javax.inject.Singleton as AppSingleton
import obfuscated.Charge
import java.time.Clock
import obfuscated.Contingent
import obfuscated.Contract
import obfuscated.ContractCache
import obfuscated.ContractLinks
import obfuscated.ConnectionDataConfig
import obfuscated.Features
import obfuscated.GbPlusGrowth
import javax.inject.Inject
import obfuscated.Product
import obfuscated.ProtectedApiService
import obfuscated.RecurringPriceWithCharges
import obfuscated.Repository
import obfuscated.TimedValue
import obfuscated.cacheControlHeader
import obfuscated.isWithin
import obfuscated.link
import obfuscated.phone

import retrofit2.HttpException

/**
 * Holds no state of its own: the selection lives in SystemDataStore and the last contract in
 * ContractCache, which observers reach through getSelectedContractFlow.
 */
@Repository
@AppSingleton
class SelectedContractRepository @Inject constructor(
    val protectedServices: ProtectedApiService,
    val clock: Clock,
    val authRepository: AuthRepository,
    val systemDataStore: SystemDataStore,
    val contractCache: ContractCache,
    val tracking: Tracking,
) {

    /**
     * Returns the cached contract when the header allows it, otherwise fetches, maps and caches a
     * new one. API errors propagate to the caller; only initInMemoryCacheFromHttpCache and
     * updateContractData catch them.
     */
    suspend fun getContractSuspending(cacheControl: String): Contract {
        // It's never expected to have no contract or customer selected when inquiring contract info
        systemDataStore.requireIds("customerId and contractId cannot be set when loading the contract")

        val customerId = systemDataStore.customerId
        val contractId = systemDataStore.contractId

        // while the contract information is being updated, a max age of 0 is used unless only the cache is requested
        var actualCacheControl = cacheControl
        // For example, "max-age=3600" during an update becomes cacheControlHeader(0), while a
        // header containing "only-if-cached" is kept, so the cache-only read at startup is not
        // turned into a network request.
        if (systemDataStore.isContractInformationBeingUpdated.value && !actualCacheControl.contains("only-if-cached")) {
            actualCacheControl = cacheControlHeader(0)
        }

        // try to reuse the cached value
        val cached = contractCache.stateFlow.value
        // The same actualCacheControl is passed to the API call below, so the in-memory check and
        // the HTTP request follow the same rule.
        if (cached.isWithin(actualCacheControl, clock)) {
            // checkNotNull throws IllegalStateException if isWithin accepted a null entry or one
            // without a value.
            return checkNotNull(cached?.value)
        }

        return withContext(AppDispatchers.io) {
            val contract = protectedServices.api.getContract(
                customerId,
                contractId,
                actualCacheControl
            )

            Contract(
                contractNumber = contract.contractNumber,
                contractId = contract.id,
                contractStatus = Status.fromCode(contract.state?.code ?: 1),
                msisdn = contract.msisdn.phone(),
                startDate = contract.startDate,
                endDate = contract.endDate,
                earliestEndDate = contract.earliestEndDate,
                lastTerminationText = contract.lastTermination?.text,
                lastTerminationDate = contract.lastTermination?.date,
                product = contract.product.let { product ->
                    Product(
                        serviceId = product.id,
                        name = product.title,
                        homespot = product.homespot,
                        flex = product.flex,
                        informationSheetUrl = product.informationSheetUrl,
                        productType = ProductType.fromApiValue(product.type),
                        cluster = ProductCluster.fromApiValue(product.cluster)
                    )
                },
                contingents = contract.contingents?.map {
                    // When the response has no contingents, the model gets an empty list rather
                    // than null.
                    Contingent(
                        type = ContingentType.fromApiValue(it.type),
                        description = it.description,
                        amount = it.amount
                    )
                } ?: emptyList(),
                links = contract.links?.let {
                    // links stays null when the response has none, and each single link stays null
                    // when absent.
                    ContractLinks(
                        contractTermination = it.contractTermination?.link(),
                        contractProlongation = it.contractProlongation?.link(),
                        devicePurchase = it.devicePurchase?.link(),
                        thirdPartyUnlock = it.thirdPartyLock?.link(),
                        mgm = it.mgm?.link(),
                        orderStatus = it.orderStatus?.link(),
                        partnerCard = it.partnerCard?.link(),
                        kekSettings = it.kekSettings?.link(),
                        pwResetWebviewContent = it.pwResetWebviewContent?.link(),
                        fixedFaq = it.fixedFaq?.link(),
                        offers = it.offers?.link(),
                        offersWebviewContent = it.offersWebviewContent?.link(),
                        link = it.link?.link()
                    )
                },
                connectionDataConfig = contract.connectionDataConfig?.let {
                    // Only the active flag and the format are taken over; config is always null
                    // here.
                    ConnectionDataConfig(
                        active = it.active,
                        format = ConnectionDataFormat.fromApiValue(it.format),
                        config = null
                    )
                },
                addSimCardAllowed = contract.addSimCardAllowed,
                gbPlusHint = contract.gbPlusHint,
                recurringPrice = contract.recurringPrice?.let {
                    // The recurring price fields are copied into a PriceDto so that the shared
                    // toPriceWithCharges conversion can produce the first payment.
                    val priceDto = PriceDto(
                        durationLabel = it.durationLabel,
                        durationLabelFluent = it.durationLabelFluent,
                        chargedPrice = it.chargedPrice,
                        originalPrice = it.originalPrice,
                        promotions = it.promotions,
                        promotionalOffer = it.promotionalOffer,
                        priceRange = it.priceRange,
                    )

                    val firstPayment = priceDto.toPriceWithCharges()

                    // firstPayment is passed as the third positional argument, after the named
                    // ones.
                    RecurringPriceWithCharges(
                        optionsWithCharge = it.optionsWithCharge,
                        charges = it.charges?.map {
                            Charge(
                                title = it.title,
                                chargedPrice = it.chargedPrice
                            )
                        },
                        firstPayment
                    )
                },
                features = Features(
                    mgm = contract.features?.mgm ?: false,
                    providePwResetWebViewContent = contract.features?.providePwResetWebViewContent
                        ?: false
                ),
                simType = SimType.fromApiValue(contract.simType),
                partnerCard = contract.partnerCard,
                contingentInfos = contract.contingentInfos,
                gbPlusGrowth = contract.gbPlusGrowth?.let {
                    GbPlusGrowth(
                        startDate = it.startDate,
                        nextUpgradeDate = it.nextUpgradeDate,
                        yearlyContingentUpgrade = it.yearlyContingentUpgrade,
                        totalContingent = it.totalContingent,
                    )
                },
            )
                .also {
                    // The timestamp comes from the injected clock, so isWithin ages the entry
                    // against the same time source.
                    contractCache.stateFlow.value = TimedValue(Instant.now(clock).toEpochMilli(), it)

                    // assign the category of the selected contract to the app tracking params
                    contractCache.stateFlow.value?.let { cachedContract ->
                        val productCategory = when (cachedContract.value?.product?.productType) {
                            ProductType.PRE_PAID -> "Prepaid"
                            ProductType.POST_PAID -> "Postpaid"
                            ProductType.FIXED -> "Fixed"
                            else -> "Unknown"
                        }
                        tracking.setExtraProperty(name = "contract_category", value = productCategory, setInDataLayer = true)
                    }

                    // The flag is reset only after a successful fetch; if the fetch throws, it
                    // stays true and later reads keep using max age 0 until one succeeds.
                    systemDataStore.isContractInformationBeingUpdated.value = false
                }
        }
    }

    /**
     * Exposes only the contract, which is null while the cache is empty or after setActiveContract
     * has cleared it.
     */
    fun getSelectedContractFlow() = contractCache.state.mapState { it?.value }

    /**
     * This must be called after initializing customer and/or contract ids.
     */
    suspend fun initInMemoryCacheFromHttpCache() {
        try {
            // maxStaleSeconds of Int.MAX_VALUE together with onlyIfCached accepts any stored
            // response, however old, and never goes to the network.
            getContractSuspending(
                cacheControlHeader(
                    maxStaleSeconds = Int.MAX_VALUE,
                    onlyIfCached = true
                )
            )
        } catch (e: Exception) {
            // With only-if-cached, OkHttp answers a cache miss with 504, so that case is logged as
            // a warning and any other failure as an error; no exception leaves this method.
            if (e is HttpException && e.code() == 504)
                AppLogger.warn(
                    e,
                    "HTTP cache did not contain a /contracts/{id} response just yet, this is expected when the user is logged out."
                )
            else
                AppLogger.error(e, "could not get /contracts/{id} from HTTP cache!")
        }
    }

    /**
     * Converts a plain max age in seconds into the header that getContractSuspending expects.
     */
    suspend fun getContract(maxAgeSeconds: Int): Contract {
        return getContractSuspending(cacheControlHeader(maxAgeSeconds))
    }

    /** Where the selected contract's id is kept (the product change reads it there). */
    val contractStore get() = systemDataStore

    /** Reads the selected contract anew (after a product change). */
    fun reloadCurrentContract() = updateContractData()

    fun updateContractData() {
        // The flag is set before launching, so reads that start before the refetch ends also get
        // max age 0.
        systemDataStore.isContractInformationBeingUpdated.value = true
        AppScope.launch {
            try {
                // Max age 0 asks for a fresh response; on success the cache and its flow observers
                // are updated, and on failure the error is only logged.
                getContract(maxAgeSeconds = 0)
            } catch (e: Exception) {
                AppLogger.info(e, "Updating contract information failed.")
            }
        }
    }

    /**
     * A contract counts as selected whenever the stored id differs from "-1".
     */
    val isContractSelected
        get() = "-1" != systemDataStore.contractId

    /**
     * Selects [contractId] for the logged-in customer; the contract cached for another one is
     * dropped, so the next read fetches the new one.
     */
    fun setActiveContract(contractId: String) {
        // Setting the same id again keeps the cache; a different id drops it before the new id is
        // published, so the cache never holds the previous contract once the new id is set.
        if (systemDataStore.contractIdState.value != contractId) {
            contractCache.stateFlow.value = null
        }
        systemDataStore.contractIdState.value = contractId
    }

    /** Activates the contract's SIM card; the answer tells by its status whether the backend did. */
    suspend fun activateContract(conversationId: String, contractId: String) =
        withContext(Dispatchers.IO) {
            // The customer of the path is the logged-in one; the OauthInterceptor adds the token.
            protectedServices.api.activateContract(
                conversationId = conversationId,
                customerId = systemDataStore.customerId,
                contractId = contractId
            )
        }

}

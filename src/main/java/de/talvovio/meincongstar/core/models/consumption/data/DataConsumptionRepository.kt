/*
 * Keeps each contract's data consumption in a shared in-memory cache of state flows and refreshes
 * it from the remote consumption API. A refresh starts either through triggerUpdate, which queues
 * a trigger that the collector started in init turns into a fetchDataConsumption call, or through
 * a direct fetchDataConsumption call. A fetch seeds the cache from the HTTP cache when the
 * contract has no matching cached entry, then asks for current data. Parsed results and failures
 * such as offline, HTTP and I/O errors are written back through cacheConsumption as a
 * DataConsumption carrying an update state. The UI reads the selected contract's entry through
 * getDataConsumptionFlow, and both paths lock on the cache object before touching its flow map.
 */
package de.talvovio.meincongstar.core.models.consumption.data

import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.domain.DataPassType
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.core.network.mars.consumption.MarsDataConsumptionResponse
import de.talvovio.meincongstar.core.util.HttpHeaderUtil
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import obfuscated.AppDispatchers
import obfuscated.AppLogger
import obfuscated.AppScope
import java.time.Clock
import obfuscated.DataConsumptionStep
import obfuscated.DateFormatter
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.map
import retrofit2.Response
import obfuscated.MobileConnectionRepository
import obfuscated.PassTimeCalculator
import obfuscated.ProtectedApiService
import obfuscated.Repository
import obfuscated.DataConsumptionCache
import obfuscated.cacheControlHeader
import obfuscated.secondsUntil
import retrofit2.HttpException

@Repository
@Singleton
class DataConsumptionRepository @Inject constructor(
    private val mobileConnection: MobileConnectionRepository,
    val dataConsumptionCache: DataConsumptionCache,
    private val authRepository: AuthRepository,
    private val protectedServices: ProtectedApiService,
    private val systemDataStore: SystemDataStore,
    private val clock: Clock,
) {

    /**
     * Triggers are only buffered, never replayed; with room for 100 and DROP_OLDEST, tryEmit in
     * triggerUpdate does not fail, and a collector that falls more than 100 triggers behind loses
     * the oldest ones.
     */
    private val updateTriggers =
        MutableSharedFlow<ConsumptionUpdateTrigger>(
            replay = 0,
            extraBufferCapacity = 100,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )

    private val contractUpdateSignal = MutableSharedFlow<DataConsumption>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    val contractUpdateFlow: SharedFlow<DataConsumption>
        get() {
            return contractUpdateSignal
        }

    init {
        AppScope.launch {
            // combine emits again whenever either side changes, so a change in online state
            // re-runs the latest trigger's fetch for its contract; no fetch runs until both flows
            // have produced a value.
            updateTriggers
                .combine(mobileConnection.isOnline) { trigger, _ -> trigger }
                .collect { trigger ->
                    AppLogger.debug("Fetching data consumption for contractId ${trigger.contractId}...")
                    fetchDataConsumption(trigger.contractId, trigger.maxAge)
                }
        }
    }

    /**
     * Provides a shared data consumption flow for the selected customer.
     */
    fun getDataConsumptionFlow(): Flow<DataConsumption?> {
        // A missing contract id becomes "-1", which still gets its own cache entry; flatMapLatest
        // drops the previous contract's flow as soon as the selected id changes.
        return systemDataStore
            .contractIdState.map { it ?: "-1" }
            .flatMapLatest { contractId ->
                synchronized(dataConsumptionCache) {
                    // The check-and-create runs under the same lock as cacheConsumption, so both
                    // share one state flow per contract instead of each making its own.
                    val flows = dataConsumptionCache.consumptionsByContract
                    if (flows[contractId] == null) {
                        // New entries start as null, and filterNotNull below hides that until real
                        // data arrives.
                        flows[contractId] = MutableStateFlow(null)
                    }
                    flows[contractId] ?: throw IllegalStateException("A flow should have been created.")
                }
            }
            .filterNotNull()
    }

    /**
     * Requests a new data consumption request via Mars for the contract with matching [contractId].
     */
    fun triggerUpdate(contractId: String) {
        AppLogger.debug("Data consumption update triggered for contractId $contractId...")
        // Returns at once; the fetch itself runs later in the collector started in init, with no
        // maxAge, so normal HTTP caching rules apply.
        updateTriggers.tryEmit(ConsumptionUpdateTrigger(contractId))
    }

    /**
     * Internal class that is used to determine, which and (how old) consumption we need to fetch from Mars.
     */
    private data class ConsumptionUpdateTrigger(val contractId: String, val maxAge: Int? = null)

    /**
     * Initializes the data consumption in the in-memory cache from the HTTP cache.
     */
    private suspend fun initInMemoryCacheFromHttpCache(contractId: String) {
        /**
         * LOADING_INITIALLY is published first so observers see a loading state while the cached
         * copy is read.
         */
        try {
            cacheConsumption(
                consumption = DataConsumption(
                    contractId = contractId,
                    updateState = DataConsumptionUpdateState.LOADING_INITIALLY
                )
            )
            // Asks only for a stored response of any age, so this read never waits on the network.
            val staleDate = cacheControlHeader(maxStaleSeconds = Int.MAX_VALUE, onlyIfCached = true)
            parseResponse(nw = fetchFromMars(contractId, staleDate, false), contractId = contractId)
        } catch (e: Exception) {
            AppLogger.error(
                t = e,
                message = "Could not initialize data consumption for contract with id $contractId from HTTP cache"
            )
        }
    }

    /**
     * Fetches the data consumption for the given [contractId].
     */
    suspend fun fetchDataConsumption(
        contractId: String,
        maxAge: Int? = null,
        isTriggeredFromWidget: Boolean = false
    ): DataConsumption? {
        // Runs on the I/O dispatcher, so callers on any thread can await the result.
        return withContext(AppDispatchers.io) {
            val cachedContract =
                dataConsumptionCache.getConsumption(contractId)

            // Without a login the method returns null and leaves the cache as it is.
            if (!authRepository.isAuthenticated()) {
                return@withContext null
            }

            if (contractId != "-1" && contractId !=cachedContract?.contractId) {
                // Initialize the in memory cache from http cache when the requested for contract id is not set yet
                initInMemoryCacheFromHttpCache(contractId = contractId)
            }

            // maxAge is in seconds and becomes a Cache-Control value; null sends no such header.
            val ageString = maxAge?.let { cacheControlHeader(maxAgeSeconds = it) }
            fetchDataConsumptionForContract(
                contractId = contractId,
                maxAge = ageString,
                isTriggeredFromWidget = isTriggeredFromWidget
            )
        }
    }

    /**
     * Should load the data consumption and update the flow in here. This method basically tries to
     * load data consumption from the API:
     *
     * 1. generate request to API for given contract ID
     * 2. execute request
     * 3. parse response into data model for data consumption
     * 4. let flows update in here and in the different screens that use these flows
     */
    private suspend fun fetchDataConsumptionForContract(
        contractId: String,
        maxAge: String? = null,
        isTriggeredFromWidget: Boolean = false
    ): DataConsumption? {
        // no loading required at all, we're offline
        if (!mobileConnection.isOnline.value) {
            // Offline keeps whatever data is cached and only swaps the update state, so the screen
            // can show the last known values with an offline hint.
            val current = dataConsumptionCache.getConsumption(contractId)

            val updated = (current ?: DataConsumption(contractId)).copy(
                contractId = contractId,
                updateState = DataConsumptionUpdateState.DEVICE_IS_OFFLINE
            )

            cacheConsumption(updated)

            return updated
        }

        AppLogger.debug("Updating data consumption via MARS..")

        return try {
            val nw = fetchFromMars(contractId, maxAge, isTriggeredFromWidget)
            parseResponse(nw, contractId)
        } catch (e: CancellationException) {
            throw e
        } catch (t: Exception) {
            val code: Int? = (t as? HttpException)?.code()

            // An only-if-cached request that finds nothing stored gets 504, per the HTTP caching
            // standard, so this reflects an empty cache rather than a failure, and the cache is
            // left unchanged.
            if (code == 504) {
                AppLogger.info("Found empty HTTP cache for data consumption for contract with id $contractId")

                // do not update anything, it is fine
                null
            } else {
                AppLogger.warn(
                    t = t,
                    message = "Error occurred while fetching or persisting data consumption from MARS!"
                )

                var current: DataConsumption?

                val updated: DataConsumption = when (code) {
                    // Mars answers with forbidden for an obsolete contract.
                    403 -> DataConsumption(
                        contractId = contractId,
                        updateState = DataConsumptionUpdateState.OBSOLETE_CONTRACT_SELECTED
                    )

                    else -> {
                        // Other errors keep the cached data and set the state: a 500 gives
                        // HTTP_ERROR; any non-HTTP exception, including a timeout or the
                        // IllegalArgumentException from fetchFromMars, has no code and gives
                        // IO_ERROR.
                        current = dataConsumptionCache.getConsumption(contractId)

                        (current ?: DataConsumption(contractId)).copy(
                            contractId = contractId,
                            updateState = if (code == null)
                                DataConsumptionUpdateState.IO_ERROR
                            else
                                DataConsumptionUpdateState.HTTP_ERROR
                        )
                    }
                }
                cacheConsumption(updated)

                updated
            }
        }
    }

    private suspend fun fetchFromMars(
        contractId: String,
        maxAge: String?,
        isTriggeredFromWidget: Boolean
    ): Response<MarsDataConsumptionResponse> {
        // The customer id comes from the auth data store; "-1" on either id stops the request
        // before it is sent.
        val customerId = authRepository.dataStore.customerId

        if (customerId == "-1" || contractId == "-1") {
            throw IllegalArgumentException("customerId and contractId cannot be set when loading data consumptions")
        }

        val userAgent = HttpHeaderUtil.buildUserAgent(isTriggeredFromWidget)

        val response = protectedServices.api.getDataConsumption(
            customerId = authRepository.dataStore.customerId,
            contractId = contractId,
            cacheControl = maxAge,
            userAgent = userAgent
        )
        // Turning a non-success status into HttpException lets fetchDataConsumptionForContract
        // read the status code in its catch.
        if (!response.isSuccessful) throw HttpException(response)
        return response
    }

    private fun parseResponse(
        nw: Response<MarsDataConsumptionResponse>,
        contractId: String?,
    ): DataConsumption {
        // Throws IllegalStateException on an empty body, which the callers' catch blocks record as
        // IO_ERROR.
        val body = checkNotNull(nw.body())
        // Uses the time the response was received, not the parse time, expressed in the clock's
        // zone.
        val timestamp = ZonedDateTime.ofInstant(Instant.ofEpochMilli(nw.raw().receivedResponseAtMillis), clock.zone)

        // shortTitle falls back to title, a blank download bandwidth becomes null, and a missing
        // lowDataWarning becomes false.
        val data = DataConsumption(
            contractId = contractId ?: "-1",
            contractTitle = body.title,
            contractSubTitle = body.subTitle,
            contractShortTitle = body.shortTitle ?: body.title,
            customerMsisdn = body.customer?.msisdn,
            timestamp = timestamp,
            bookableDataPassesAvailable = body.bookableDataPassesAvailable,
            passes = body.passes?.map { item ->
                DataConsumptionPass(
                    passName = item.passName,
                    initialVolumeBytes = item.initialVolumeBytes,
                    usedBytes = item.usedBytes,
                    expectedConsumption = item.expectedConsumption,
                    downloadBandwitdth = item.downloadBandwidth?.let { if (it.isBlank()) null else it },
                    speedStepDown = item.speedStepDown,
                    hoursLeft = PassTimeCalculator.expiryTime(item, clock).secondsUntil(clock) / 86400,
                    minutesLeft = (PassTimeCalculator.expiryTime(
                        item,
                        clock
                    ).secondsUntil(clock) % 86400) / 3600,
                    secondsLeft = (PassTimeCalculator.expiryTime(
                        item,
                        clock
                    ).secondsUntil(clock) % 3600) / 60,
                    messagingOption = item.messagingOption,
                    endDate = DateFormatter.formatter.format(
                        ZonedDateTime.ofInstant(Instant.ofEpochMilli(item.expiryTimestamp), ZoneId.systemDefault())
                            .withZoneSameInstant(clock.zone)
                            .minusDays(1)
                            .toLocalDate()
                    ),
                    steps = item.steps?.map { step ->
                        DataConsumptionStep(bytes = step.bytes)
                    },
                    type = DataPassType.entries.firstOrNull {
                        // Only an exact enum name match counts; unknown, differently cased or null
                        // types map to OTHER.
                        it.name == item.type
                    } ?: DataPassType.OTHER,
                    lowDataWarning = item.lowDataWarning ?: false
                )
            }
        )

        // write value into in-memory cache so that UI will be updated soon
        cacheConsumption(data)

        return data
    }

    private fun cacheConsumption(consumption: DataConsumption) {
        synchronized(dataConsumptionCache) {
            // getOrPut creates the contract's state flow if getDataConsumptionFlow has not made
            // one yet, so writes for contracts nobody observes are still kept.
            dataConsumptionCache.consumptionsByContract
                .getOrPut(consumption.contractId, defaultValue = { MutableStateFlow(null) })
                .value = consumption

            // The same value also goes to the cache's combined flow; this happens inside the lock,
            // so emissions keep the same order as the map updates.
            dataConsumptionCache.consumptionFlow.tryEmit(consumption)
        }
    }
}

/*
 * Keeps the home-screen data consumption widgets in step with login state, the selected contract,
 * the contract list and cached consumption values. initialize wires up flows so that each change
 * ends in updateWidgetsForContract or refreshDataConsumption. updateWidgetsForContract resolves
 * the placeholder id "-1" to the selected contract, picks a logged-out, no-contract, cached or
 * loading state, and hands it to renderConsumption. renderConsumption turns that into WidgetData
 * or WidgetError for every widget type, and renderWidget matches it against each instance's stored
 * "contract id" option, picks a click target and pushes it only when it differs from widgetStates.
 * Nothing updates by itself until initialize has registered the observers.
 */
package de.talvovio.meincongstar.features.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import de.talvovio.meincongstar.core.models.consumption.data.DataConsumption
import de.talvovio.meincongstar.core.models.consumption.data.DataConsumptionRepository
import de.talvovio.meincongstar.core.models.consumption.data.DataConsumptionUpdateState
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.models.oauth.AuthNavigationEvent
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.core.ui.MainActivity
import de.talvovio.meincongstar.core.util.observeFlow
import java.time.Clock
import javax.inject.Inject
import javax.inject.Singleton
import de.talvovio.penny.R
import kotlinx.coroutines.launch
import obfuscated.AppLogger
import obfuscated.AppScope
import obfuscated.DataConsumptionTitleMapper
import obfuscated.DataConsumptionWidgetDataStore
import obfuscated.ForcedUpdateModel
import obfuscated.PendingIntentFactory
import obfuscated.Repository
import obfuscated.WidgetDataConsumption
import obfuscated.getDeepLink
import obfuscated.getInitialVolumeDescription
import obfuscated.getRemainingFraction
import obfuscated.getRemainingVolumeText
import obfuscated.getTitle
import obfuscated.toOptionsMap
import retrofit2.HttpException

/**
 * Single shared instance, so widgetStates and the observers registered in initialize exist once
 * for all widget types.
 */
@Repository
@Singleton
class DataConsumptionWidgetUpdater @Inject constructor(
    val context: Context,
    private val clock: Clock,
    private val authRepository: AuthRepository,
    private val dataConsumptionRepository: DataConsumptionRepository,
    private val contractSummaryListObserver: ContractSummaryListObserver,
    private val selectedContractRepository: SelectedContractRepository,
    private val widgetTypes: Set<@JvmSuppressWildcards WidgetUpdater>,
    private val dataConsumptionTitleMapper: DataConsumptionTitleMapper,
    private val dataConsumptionWidgetDataStore: DataConsumptionWidgetDataStore,
    private val forcedUpdateModel: ForcedUpdateModel,
) {
    /**
     * Last state pushed to each app widget id; a null or missing entry never equals a new state,
     * so the next render for that id always goes through.
     */
    val widgetStates = mutableMapOf<Int, WidgetUpdater.WidgetInstanceUpdate?>()
    /**
     * Flow form of the selected contract id, used only to trigger redraws; code that needs the
     * current value reads systemDataStore.contractId directly.
     */
    private val selectedContractId =
        selectedContractRepository.systemDataStore.contractIdState

    private val pendingIntentFactory: PendingIntentFactory = PendingIntentFactory(context)

    val contractsState =
        contractSummaryListObserver.contractSummaries

    /**
     * Recomputed on every access as the union of contract ids that all widget types report, with
     * "-1" replaced by the selected contract. Example: widgets report {"A","-1"} with "B"
     * selected, giving {"A","B"}; if the selected id is itself "-1", it is added and then removed,
     * giving {"A"}.
     */
    private val contractIds: Set<String>
        get() {
            val contractIdsFromAllWidgetTypes = mutableListOf<String>()

            widgetTypes.forEach {
                contractIdsFromAllWidgetTypes.addAll(it.getContractIds())
            }

            val contractIdSet = contractIdsFromAllWidgetTypes.toSet()

            // "-1" stands for "no contract selected"; it is replaced by the currently selected contract.
            return if (contractIdSet.contains("-1")) {
                // Make sure we also have an update for the currently selected contract, if it was requested by a widget.
                contractIdSet + selectedContractRepository.systemDataStore.contractId - "-1"
            } else {
                contractIdSet
            }
        }

    /**
     * Registers the startup state and all observers. Each later change flows into a redraw through
     * updateAllWidgets or updateWidgetsForContract, or into a network refresh through
     * refreshDataConsumption.
     */
    fun initialize() {
        widgetTypes.forEach { widgetType ->
            val mainActivityIntent =
                Intent(pendingIntentFactory.context, MainActivity::class.java).apply {
                    // NEW_TASK is required to start an activity from a non-activity context, and
                    // CLEAR_TASK opens MainActivity on a fresh task.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }

            val intent = pendingIntentFactory.create(mainActivityIntent)

            (widgetType as WidgetUpdater).onUpdate(
                context,
                intent,
            )
        }

        // Login, logout, selection changes and contract-list changes all redraw every tracked
        // contract, so widgets switch between logged-out, no-contract and data states.
        authRepository.isAuthenticatedFlow().observeFlow(AppScope) {
            updateAllWidgets(this)
        }

        selectedContractId.observeFlow(AppScope) {
            updateAllWidgets(this)
        }

        contractsState.observeFlow(AppScope) {
            updateAllWidgets(this)
        }

        // A second observer on the same contract list repairs widgets whose configured contract
        // has disappeared or is no longer administrable.
        contractsState.observeFlow(AppScope) {
            val contractIds = contractIds
            val contractSummaryListObserver = contractSummaryListObserver
            val updatedContracts = it.getOrNull()

            // A null result (failed load) or an empty list exits early, so a failed load cannot
            // mark every widget as inactive.
            if (updatedContracts.isNullOrEmpty()) {
                return@observeFlow
            }

            // A contract id counts as inactive when it is missing from the new list or its
            // contract is not administrable; ids come from the contractIds getter, so a resolved
            // selected contract is checked too.
            val inactiveContractIds = contractIds.mapNotNull { contractId ->
                val contract = updatedContracts.find { updatedContract -> updatedContract.id == contractId }
                (contractId.takeIf { contract == null || !contract.isAdministrable() })
            }

            if (inactiveContractIds.isEmpty()) {
                // All good
                return@observeFlow
            }

            val widgetTypes = contractSummaryListObserver.widgetTypes
            val appContext = contractSummaryListObserver.appContext

            inactiveContractIds.forEach { inactiveContractId ->
                AppLogger.warn("Trying to find replacement for inactive contract")

                // Collects the options bundle of every placed widget instance across all widget
                // types, to find the stored msisdn of the inactive contract.
                val allWidgetOptions = widgetTypes.flatMap { widgetType ->
                    val widgetType = widgetType as WidgetUpdater
                    val widgetIds = widgetType.getWidgetIds(appContext)
                    widgetIds.map { widgetId ->
                        AppWidgetManager.getInstance(appContext).getAppWidgetOptions(widgetId)
                    }
                }

                val inactiveContract = allWidgetOptions.find { widgetOptions -> widgetOptions.getString("contract id") == inactiveContractId }
                // Only the first widget bound to the inactive id supplies the msisdn; without a
                // stored msisdn no replacement can be matched, and this id is skipped.
                val inactiveContractMsisdn = inactiveContract?.getString("msisdn", null) ?: return@forEach

                // The replacement must be administrable and have an msisdn string that, rebuilt as
                // "areaCode - cli", equals the stored one exactly; this format has to match what
                // is written back below.
                val replacementContract = updatedContracts.find { updatedContract ->
                    "${updatedContract.msisdn?.areaCode} - ${updatedContract.msisdn?.cli}" == inactiveContractMsisdn && updatedContract.isAdministrable()
                }

                val replacementContractId = replacementContract?.id ?: return@forEach

                AppLogger.warn("Found replacement for inactive contract with id $replacementContractId")

                widgetTypes.forEach { widgetType ->
                    val widgetType = widgetType as WidgetUpdater
                    val widgetIds = widgetType.getWidgetIds(appContext)
                    // Only instances whose stored "contract id" equals the inactive id are
                    // rebound; widgets on "-1" or other contracts stay untouched.
                    val affectedWidgetIds = widgetIds.filter { widgetId ->
                        val options = AppWidgetManager.getInstance(appContext).getAppWidgetOptions(widgetId)
                        val widgetContractId = options.getString("contract id", "-1")
                        widgetContractId == inactiveContractId
                    }

                    affectedWidgetIds.forEach { widgetId ->
                        AppLogger.warn("Updating widget with id $widgetId and found replacement for inactive contract")

                        val options = AppWidgetManager.getInstance(appContext).getAppWidgetOptions(widgetId)
                        // Rewrites both keys so that later lookups and renderWidget's id matching
                        // use the replacement contract.
                        options.putString("contract id", replacementContractId)
                        options.putString("msisdn", "${replacementContract.msisdn?.areaCode} - ${replacementContract.msisdn?.cli}")
                        AppWidgetManager.getInstance(appContext).updateAppWidgetOptions(widgetId, options)

                        // A fetch is triggered only while logged in; the resulting consumption
                        // then reaches the widgets through the cache's consumptionFlow observer
                        // below.
                        if (contractSummaryListObserver.authRepository.isAuthenticated()) {
                            val effectiveContractId = if (replacementContractId == "-1") {
                                contractSummaryListObserver.selectedContractRepository.systemDataStore.contractId
                            } else {
                                replacementContractId
                            }

                            if (effectiveContractId != "-1") {
                                AppLogger.info("Fetching data consumption for contractId $effectiveContractId")
                                contractSummaryListObserver.dataConsumptionRepository.triggerUpdate(effectiveContractId)
                            }
                        }
                    }
                }
            }
        }

        // Whenever the repository signals that contracts need updating, every tracked contract is
        // refreshed from the network.
        dataConsumptionRepository.contractUpdateFlow.observeFlow(AppScope) {
            val contractIds = contractIds
            refreshDataConsumption(contractIds)
        }

        // Each consumption that the cache delivers redraws the widgets bound to its contract;
        // failed results are ignored.
        dataConsumptionRepository.dataConsumptionCache.consumptionFlow.observeFlow(AppScope) { dataConsumption ->
            dataConsumption.getOrNull()?.let { updateWidgetsForContract(it.contractId) }
        }
    }

    /**
     * Called with the ids of the instances being redrawn; clearing their widgetStates entries
     * defeats the equality check in renderWidget, so these instances are always redrawn.
     */
    fun onUpdate(widgetInstanceIds: IntArray) {
        widgetInstanceIds.forEach { widgetId ->
            widgetStates[widgetId] = null
        }

        // Unconfigured instances default to "-1"; two instances on one contract cause two renders,
        // and the second one is filtered per instance by widgetStates.
        val contractIds = widgetInstanceIds.map { widgetId ->
            val options = AppWidgetManager.getInstance(context).getAppWidgetOptions(widgetId)
            options.getString("contract id", "-1")
        }

        contractIds.forEach { contractId ->
            updateWidgetsForContract(contractId)
        }
    }

    /**
     * Works out what one contract's widgets should show from local state only and renders it,
     * starting a network fetch only on a cache miss.
     */
    fun updateWidgetsForContract(contractId: String) {
        val effectiveContractId = if (contractId == "-1") {
            // The presumed value is resolved to the actual, currently selected value.
            selectedContractRepository.systemDataStore.contractId
        } else {
            contractId
        }

        // Checks are in priority order: logged out beats no selected contract, which beats cache
        // lookup. The placeholder states keep the original id, possibly "-1", so renderWidget
        // still matches widgets configured for "-1".
        val dataConsumption = when {
            !authRepository.isAuthenticated() -> DataConsumption(
                contractId = contractId,
                updateState = DataConsumptionUpdateState.LOGGED_OUT,
            )
            effectiveContractId == "-1" -> DataConsumption(
                contractId = contractId,
                updateState = DataConsumptionUpdateState.NO_CONTRACT_SELECTED,
            )
            else -> dataConsumptionRepository.dataConsumptionCache.getConsumption(effectiveContractId) ?: run {
                // On a cache miss a loading state is shown at once; the fetched value later comes
                // back through the consumptionFlow observer in initialize.
                dataConsumptionRepository.triggerUpdate(effectiveContractId)
                DataConsumption(
                    contractId = contractId,
                    updateState = DataConsumptionUpdateState.LOADING_INITIALLY,
                )
            }
        }
        renderConsumption(dataConsumption)
    }

    /**
     * Fetches contracts and consumption for each id from the network, skipping contracts that had
     * an HTTP error within the last five minutes.
     */
    fun refreshDataConsumption(contractIds: Set<String>) {
        // Example: {"-1","A"} with "C" selected becomes {"A","C"}. The contractIds getter has
        // normally resolved "-1" already, so this mostly matters for other callers.
        val contractIdsToUpdate = if (contractIds.contains("-1")) {
            // Make sure we also have an update for the currently selected contract, if it was requested by a widget.
            contractIds + selectedContractRepository.systemDataStore.contractId - "-1"
        } else {
            contractIds
        }

        contractIdsToUpdate.forEach {  contractId ->
            AppLogger.info("Triggering data consumption widget update for contractId $contractId")

            // An expired session logs the user out, requests the login screen and skips the fetch
            // for this contract.
            if( authRepository.isSessionExpired()) {
                AppScope.launch {
                    authRepository.logoutUser()
                    authRepository.authState.value = AuthNavigationEvent.ShowLogin(true)
                }
                return@forEach
            }

            if (authRepository.isAuthenticated()) {
                AppLogger.info("Fetching contracts and data consumption for contractId $contractId")

                // Error timestamps are persisted per contract; a missing store value starts as an
                // empty collection.
                val lastHttpErrorTimestamps = dataConsumptionWidgetDataStore.lastHttpErrorTimestamps
                    ?: LastHttpErrorTimestamps(emptyList())
                val timestamp = lastHttpErrorTimestamps.getTimestamp(contractId)

                val currentTimeInMilliseconds = clock.millis()

                // Don't update again if an HTTP error occurred within the last 5 minutes
                val shouldUpdateWithHttpError = timestamp != null && currentTimeInMilliseconds < timestamp + 5 * 60 * 1000

                // Example: an error stored at 1,000,000 ms and a clock of 1,200,000 ms give
                // 1,200,000 < 1,300,000, so the fetch is skipped. At 1,400,000 ms the window has
                // passed and the fetch runs.
                if(shouldUpdateWithHttpError) {
                    AppLogger.warn("Experienced HTTP error when previously updating data consumption for contractId $contractId; not updating again right now")

                    val updateFromCache: DataConsumption? = dataConsumptionRepository.dataConsumptionCache.getConsumption(contractId)

                    // Keeps any cached volume data but marks it HTTP_ERROR; without a cache entry
                    // an empty HTTP_ERROR consumption is rendered.
                    val dataConsumption = updateFromCache?.copy(
                        contractId = contractId,
                        updateState = DataConsumptionUpdateState.HTTP_ERROR,
                    ) ?: DataConsumption(
                        contractId = contractId,
                        updateState = DataConsumptionUpdateState.HTTP_ERROR,
                    )

                    renderConsumption(dataConsumption)
                } else {
                    // The network work runs asynchronously, so this method returns before any
                    // fetch completes.
                    AppScope.launch {
                        try {
                            // Asks for the contract summaries with an expiration of 86400 seconds
                            // (one day) and has errors rethrown, so HTTP failures reach the catch
                            // below.
                            contractSummaryListObserver.updateContractSummaries(
                                expirationSeconds = 86400,
                                rethrowErrors = true
                            )
                        } catch (e: HttpException) {
                            AppLogger.error(e, "Loading /contracts for widget failed with an HTTP exception")

                            val timestamp = clock.millis()
                            // A contracts failure also starts the five-minute back-off for this
                            // contract.
                            dataConsumptionWidgetDataStore.lastHttpErrorTimestamps =
                                (dataConsumptionWidgetDataStore.lastHttpErrorTimestamps ?: LastHttpErrorTimestamps(emptyList()))
                                    .setTimestamp(contractId, timestamp)

                            // When a forced-update state is set, an HTTP failure additionally logs
                            // the user out and requests the login screen.
                            if (forcedUpdateModel.forceUpdateState.value != null) {
                                AppScope.launch {
                                    authRepository.logoutUser()
                                    authRepository.authState.value = AuthNavigationEvent.ShowLogin(true)
                                }
                            }
                        } catch (e: Exception) {
                            AppLogger.error(e, "Loading /contracts for widget failed with exception")
                        }

                        // The consumption fetch runs whether or not loading the contracts
                        // succeeded.
                        val dataConsumption = dataConsumptionRepository.fetchDataConsumption(
                            contractId = contractId,
                            isTriggeredFromWidget = true,
                        )

                        // Only an HTTP_ERROR result records a timestamp; a successful fetch leaves
                        // any earlier timestamp in place, and the five-minute window simply
                        // expires.
                        if (dataConsumption?.updateState == DataConsumptionUpdateState.HTTP_ERROR) {
                            // Store time of last update that resulted in an HTTP error so we don't constantly retry for that contract
                            val timestamp = clock.millis()
                            dataConsumptionWidgetDataStore.lastHttpErrorTimestamps =
                                (dataConsumptionWidgetDataStore.lastHttpErrorTimestamps ?: LastHttpErrorTimestamps(emptyList()))
                                    .setTimestamp(contractId, timestamp)
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps one consumption for widget display and pushes either a data view or an error view to
     * every widget type; renderWidget then picks which instances receive it.
     */
    fun renderConsumption(it: DataConsumption) {
        val mappedDataConsumption = dataConsumptionTitleMapper.mapForWidget(it, true)

        // With volume data each widget type gets a WidgetData; otherwise each gets a WidgetError
        // built from the mapper's title, subtitle and short text.
        if (mappedDataConsumption.volumeInformationAvailable) {
            widgetTypes.forEach { widgetType ->
                val activePass = checkNotNull(mappedDataConsumption.activePass)
                val contractDescription = activePass.getTitle(context.resources).uppercase()
                // With zero or one known contracts the title is the uppercased pass title; with
                // several it is the msisdn, so users can tell widgets apart, falling back to the
                // pass title.
                val widgetTitle = (contractsState.value ?: emptyList()).let { contracts ->
                    if (contracts.size <= 1) {
                        contractDescription
                    } else {
                        mappedDataConsumption.msisdn ?: contractDescription
                    }
                }

                // progressPercentage truncates: a remaining fraction of 0.437 gives 43.7 and then
                // 43.
                val widgetData = WidgetUpdater.WidgetData(
                    contractId = mappedDataConsumption.contractId,
                    title = widgetTitle,
                    initialBytes = activePass.initialVolumeBytes,
                    initialVolume = activePass.getInitialVolumeDescription(context.resources),
                    usedBytes = activePass.usedBytes,
                    remainingVolume = activePass.getRemainingVolumeText(),
                    remainingVolumeUnit = null,
                    progressPercentage = (100 * activePass.getRemainingFraction()).toInt(),
                    lowDataWarning = activePass.lowDataWarning,
                    timestamp = mappedDataConsumption.lastUpdated,
                )

                renderWidget(
                    widgetType = widgetType,
                    widgetData = widgetData,
                    dataConsumption = mappedDataConsumption,
                )
            }
        } else {
            val currentUpdateState = mappedDataConsumption.updateState
            // The msisdn appears on the error view only in the NOMINAL state.
            val msisdn =
                if (currentUpdateState == DataConsumptionUpdateState.NOMINAL) mappedDataConsumption.msisdn else null

            widgetTypes.forEach { widgetType ->
                val widgetData = WidgetUpdater.WidgetError(
                    contractId = mappedDataConsumption.contractId,
                    title = mappedDataConsumption.title,
                    subTitle = mappedDataConsumption.subtitle,
                    shortText = mappedDataConsumption.shortText,
                    msisdn = msisdn,
                )

                renderWidget(
                    widgetType = widgetType,
                    widgetData = widgetData,
                    dataConsumption = mappedDataConsumption,
                )
            }

            // A NOMINAL state without an active pass may mean the contract has ended, so contracts
            // are reloaded with a one-hour expiration and errors suppressed; if the list drops the
            // contract, the replacement observer in initialize reacts.
            if (currentUpdateState == DataConsumptionUpdateState.NOMINAL && mappedDataConsumption.activePass == null) {
                AppLogger.warn("Current contract doesn't seem to have an active data pass; updating /contracts to see if the contract is still active")
                AppScope.launch {
                    contractSummaryListObserver.updateContractSummaries(
                        expirationSeconds = 3600,
                        rethrowErrors = false,
                    )
                }
            }
        }
    }

    /**
     * Pushes one prepared state to each instance of one widget type that is bound to the state's
     * contract, choosing the click action per instance.
     */
    private fun renderWidget(
        widgetType: WidgetUpdater,
        widgetData: WidgetUpdater.WidgetState,
        dataConsumption: WidgetDataConsumption
    ) {
        val appContext = context
        val widgetIds = widgetType.getWidgetIds(appContext)

        widgetIds.forEach { widgetId ->
            val options = AppWidgetManager.getInstance(appContext).getAppWidgetOptions(widgetId)
            val contractIdOfWidget: String? = options.getString("contract id", "-1")
            val selectedContractIdCurrent = selectedContractRepository.systemDataStore.contractId

            // While a real contract is selected, a "-1" state is dropped, so the no-contract view
            // cannot overwrite the widgets.
            if (selectedContractIdCurrent != "-1" && widgetData.contractId == "-1") {
                // Updates without a contract are ignored while a contract is selected
                return@forEach
            }

            // An instance accepts a state for its own contract id, or, when configured for "-1", a
            // state for the currently selected contract. Example: widget "-1", selected "B", state
            // "B" is accepted; widget "A", state "B" is skipped.
            if (contractIdOfWidget != widgetData.contractId &&
                !(contractIdOfWidget == "-1" && widgetData.contractId == selectedContractIdCurrent)
            ) {
                return@forEach
            }

            val factoryContext = pendingIntentFactory.context
            val activePass = dataConsumption.activePass
            // Branches are checked in order: a speed step-down opens the web page for booking a
            // data pass, even for obsolete contracts; otherwise an obsolete contract opens
            // configuration; otherwise a widget on a non-selected contract opens the contract
            // list; otherwise the main app opens.
            val pendingIntent: PendingIntent = when {
                activePass?.isSpeedStepDown == true -> {
                    // navigate to website to book new data pass
                    val url = factoryContext.getString(R.string.datapass_url)
                    val uri = Uri.parse(url)
                    val intent = Intent(
                        Intent.ACTION_VIEW,
                        uri
                    )
                    pendingIntentFactory.create(intent)
                }

                // Passing the instance id and forceShowContractSelection lets the configuration
                // screen rebind this widget.
                dataConsumption.updateState == DataConsumptionUpdateState.OBSOLETE_CONTRACT_SELECTED -> {
                    // The selected contract is obsolete, navigate to the configuration screen.
                    val uri = factoryContext.resources.getDeepLink("DATA_CONSUMPTION_WIDGET_CONFIG").buildUpon()
                        .appendQueryParameter("widgetInstanceId", widgetId.toString())
                        .appendQueryParameter("forceShowContractSelection", "true")
                        .build()
                    pendingIntentFactory.create(
                        Intent(Intent.ACTION_VIEW, uri, factoryContext, DataConsumptionWidgetConfigActivity::class.java)
                    )
                }

                // Such a widget follows a fixed contract other than the selected one, so opening
                // the main screen would show the wrong contract; it opens the contract list
                // instead.
                contractIdOfWidget != "-1" && contractIdOfWidget != selectedContractIdCurrent -> {
                    // Just open up the contract overview
                    val uri = factoryContext.resources.getDeepLink("CONTRACTS")
                    pendingIntentFactory.create(
                        Intent(Intent.ACTION_VIEW, uri)
                    )
                }

                else -> {
                    val mainActivityIntent =
                        Intent(factoryContext, MainActivity::class.java).apply {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        }

                    pendingIntentFactory.create(
                        mainActivityIntent
                    )
                }
            }

            // The stored state covers data, intent and the widget's options, so a change in any of
            // them, for example a resize, causes a redraw.
            val widgetTypeState =
                WidgetUpdater.WidgetInstanceUpdate(
                    widgetData,
                    pendingIntent,
                    options.toOptionsMap(),
                )

            // Equal states are skipped, so repeated triggers from the several observers do not
            // redraw views needlessly.
            if (widgetStates[widgetId] != widgetTypeState) {
                AppLogger.warn("Updating data consumption widget with id $widgetId with data $dataConsumption")

                widgetStates[widgetId] = widgetTypeState

                // WidgetState is split by runtime type; a state that is neither WidgetData nor
                // WidgetError is recorded in widgetStates but never drawn.
                if (widgetData is WidgetUpdater.WidgetData) {
                    widgetType.updateWithData(
                        appContext,
                        widgetData,
                        widgetId,
                        pendingIntent,
                    )
                } else if (widgetData is WidgetUpdater.WidgetError) {
                    widgetType.updateWithError(
                        appContext,
                        widgetData,
                        widgetId,
                        pendingIntent,
                    )
                }
            }
        }
    }

    companion object {
        /**
         * Redraws from local state for every contract id the widgets track, with "-1" already
         * replaced by the selected contract; it starts a fetch only on a cache miss.
         */
        fun updateAllWidgets(updater: DataConsumptionWidgetUpdater) {
            updater.contractIds.forEach {
                updater.updateWidgetsForContract(
                    contractId = it,
                )
            }
        }
    }
}

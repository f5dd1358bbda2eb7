/*
 * Drives a prepaid balance card: it reports whether the card applies, which is when the selected
 * contract is prepaid, and builds one UI state from the latest balance, the error and loading
 * flags, that availability and the connection status. Balance data arrives indirectly: refresh
 * asks the repository to load, and a separate collector on the repository's balance flow writes
 * into the private balance state, which makes uiState recompute. Refresh runs once at creation and
 * again on each later change of the contract id other than "-1". handleViewEvent turns user taps
 * into navigation paths.
 */
package de.talvovio.meincongstar.features.consumption.balance

import android.content.res.Resources
import androidx.lifecycle.viewModelScope
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.models.balance.BalanceRepository
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.ui.components.SkeletonHandler
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.core.util.mapState
import de.talvovio.meincongstar.features.consumption.component.ConsumptionState
import de.talvovio.meincongstar.features.consumption.component.PrepaidBalanceEvent
import de.talvovio.penny.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import java.util.Locale
import obfuscated.BaseViewModel
import obfuscated.CardViewModel
import obfuscated.DateFormatter
import obfuscated.FeatureFlags
import javax.inject.Inject
import obfuscated.cacheControlHeader
import obfuscated.MobileConnectionRepository
import obfuscated.PrepaidBalance
import obfuscated.PrepaidBalanceUiState

/**
 * Open, like isEnabled, so a subclass can change whether the top-up button shows.
 */
open class PrepaidBalanceViewModel @Inject constructor(
    private val balanceRepository: BalanceRepository,
    private val selectedContractRepository: SelectedContractRepository,
    mobileConnection: MobileConnectionRepository,
    private val resources: Resources,
    private val navController: NavController,
    private val skeletonHandler: SkeletonHandler,
) : BaseViewModel(), CardViewModel {

    /**
     * Shared by the availability check and by refresh, which waits for its first non-null
     * contract.
     */
    val contractFlow = selectedContractRepository.getSelectedContractFlow()

    // The card is only available for prepaid contracts.
    val isCardAvailable = contractFlow.mapState { contract ->
        contract?.product?.productType == ProductType.PRE_PAID
    }

    /**
     * Hands out the same state flow, so the card's host sees the prepaid check directly.
     */
    override fun isAvailable() = isCardAvailable

    /**
     * Stays null until the repository's balance flow carries a prepaid balance; while it is null
     * and there is no error, the card state is null.
     */
    private val balance = MutableStateFlow<PrepaidBalance?>(null)

    /**
     * Set by each prepaid refresh and checked first in uiState, so an error hides any balance that
     * is already loaded.
     */
    private val hasError = MutableStateFlow(false)

    /**
     * Read only in uiState, where together with a connection it picks the refresh hint.
     */
    private val isLoading = MutableStateFlow(false)

    /**
     * Returned by isEnabled and used for the top-up button's visibility.
     */
    private val enabled = true

    // Skeleton loading state from SkeletonHandler.
    val skeletonState = skeletonHandler.skeletonVisible()

    /**
     * The cases are checked in order: error, then a present balance, otherwise null. Availability
     * is passed through separately, so it is still set when there is no state.
     */
    val uiState = combineStates(
        flow = balance,
        flow2 = isCardAvailable,
        flow3 = hasError,
        flow4 = isLoading,
        flow5 = mobileConnection.isOnline
    ) { currentBalance, isCardAvailable, error, loading, connected ->
        val state = when {
            // Title and description both switch on connectivity, giving a server pair or an
            // offline pair.
            error -> {
                // Show error if loading failed.
                val title = if (connected) {
                    resources.getString(R.string.prepaid_balance_server_error_title)
                } else {
                    resources.getString(R.string.prepaid_balance_offline_error_title)
                }
                val description = if (connected) {
                    resources.getString(R.string.prepaid_balance_server_error_description)
                } else {
                    resources.getString(R.string.prepaid_balance_offline_error_description)
                }
                ConsumptionState.Error(title, description)
            }

            currentBalance != null -> {
                // Split the amount into euro and cent parts.
                val fullBalance = String.format(Locale.GERMAN, "%.2f", currentBalance.amount)
                // The euro part is the text before the comma in the amount rounded to two decimals,
                // so 12.5 gives "12,50" and the euro part is "12".
                val euro = fullBalance.split(",")[0]
                // This takes the part after the comma of the same rounded string, so 12.5 gives
                // "50". Because both parts come from one rounding, 3.999 gives "4" and "00".
                val cent = String.format(
                    Locale.GERMAN, "%.2f", currentBalance.amount
                ).split(",")[1]

                // Last update label.
                val lastUpdate = currentBalance.lastUpdate?.let {
                    resources.getString(
                        R.string.prepaid_balance_last_update_value,
                        it.format(DateFormatter.formatter)
                    )
                }

                // Offline/refresh message shown as hint.
                val infoText = when {
                    // Offline takes the offline hint whether or not loading is set; a hint appears
                    // only when loading while connected or when not connected.
                    loading && connected -> resources.getString(R.string.refresh_failed_hint)
                    !connected -> resources.getString(R.string.offline_error_hint)
                    else -> null
                }

                ConsumptionState.Success(
                    recurringPrice = euro,
                    recurringPriceFraction = cent,
                    lowBalance = currentBalance.isHighlighted,
                    isTopUpButtonVisible = isEnabled(),
                    lastUpdated = lastUpdate,
                    hint = infoText,
                )
            }

            else -> null
        }

        // Pairs the availability with the state, which may be null.
        PrepaidBalanceUiState(isCardAvailable, state)
    }

    /**
     * The three coroutines run in viewModelScope and stop when the view model is cleared.
     */
    init {
        // Refresh when the selected contract id changes, skipping the initial value.
        viewModelScope.launch {
            // drop(1) skips the current id, which the separate first-load launch below already
            // covers, so the first id does not cause a second load.
            selectedContractRepository.systemDataStore.contractIdState
                .drop(1)
                .filter { it != "-1" }
                .collect {
                    refresh(false)
                }
        }

        // The first load, for the contract selected when the card is made.
        viewModelScope.launch { refresh(false) }

        // Keep UI state in sync with the repository's balance data.
        viewModelScope.launch {
            // A null result, or one without a prepaid balance, sets balance back to null;
            // otherwise it wraps the amount and timestamp with the highlight flag set to false.
            balanceRepository.balanceFlow().collect { result ->
                balance.value = result?.prepaid?.balance?.let { PrepaidBalance(it, result.prepaid?.timestamp, false) }
            }
        }
    }

    /**
     * Controls the skeleton through the shared handler's loading flag, not this model's isLoading.
     */
    override fun setLoading(isRefreshing: Boolean) {
        skeletonHandler.loading.value = isRefreshing
    }

    override suspend fun refreshSelectedContract(deviceSyncTrigger: Boolean) = refresh(deviceSyncTrigger)

    /**
     * Suspends until a contract is selected; for a non-prepaid contract it returns without
     * touching the error or data flags.
     */
    suspend fun refresh(deviceSyncTrigger: Boolean) {
        // Only load balance for prepaid contracts.
        val contract = contractFlow.filterNotNull().first()

        if (contract.product.productType == ProductType.PRE_PAID) {
            // Without device sync, null is passed. With device sync, max-age 0 is passed.
            val result = try {
                if (!deviceSyncTrigger) {
                    balanceRepository.loadBalance(null)
                } else {
                    balanceRepository.loadBalance(cacheControlHeader(0))
                }
            } catch (e: Exception) {
                null
            }
            hasError.value = result == null

            // A non-null result without a prepaid balance clears the error flag but still marks
            // the skeleton as having no data.
            skeletonHandler.hasData.value = result?.prepaid?.balance != null
        }
    }

    open fun isEnabled(): Boolean = this.enabled

    /**
     * Each event maps to one fixed navigation path.
     */
    fun handleViewEvent(event: PrepaidBalanceEvent) {
        when (event) {
            PrepaidBalanceEvent.TopUp -> navController.navigateToPath("topup")
            PrepaidBalanceEvent.ConnectionData -> navController.navigateToPath("connection_data")
        }
    }
}

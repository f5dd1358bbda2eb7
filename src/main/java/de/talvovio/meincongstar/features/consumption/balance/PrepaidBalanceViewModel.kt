package de.talvovio.meincongstar.features.consumption.balance

import android.content.res.Resources
import androidx.lifecycle.viewModelScope
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.models.balance.BalanceRepository
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.ui.components.SkeletonHandler
import de.talvovio.meincongstar.core.util.combineStates5
import de.talvovio.meincongstar.core.util.mapState
import de.talvovio.meincongstar.features.consumption.component.ConsumptionState
import de.talvovio.penny.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import java.util.Locale
import obfuscated.BaseViewModel
import obfuscated.ComposeErrors
import obfuscated.DateFormatter
import obfuscated.FeatureFlags
import obfuscated.Inject
import obfuscated.MobileConnectionRepository
import obfuscated.PrepaidBalance
import obfuscated.PrepaidBalanceUiState
import obfuscated.RefreshableCard

open class PrepaidBalanceViewModel @Inject constructor(
    private val balanceRepository: BalanceRepository,
    private val selectedContractRepository: SelectedContractRepository,
    mobileConnection: MobileConnectionRepository,
    private val resources: Resources,
    private val navController: NavController,
    private val skeletonHandler: SkeletonHandler,
) : BaseViewModel(), RefreshableCard {

    val contractFlow = selectedContractRepository.selectedContractFlow

    // The card is only available for prepaid contracts.
    override val isCardAvailable = mapState({ contract ->
        contract?.product?.productType == ProductType.PRE_PAID
    }, contractFlow)

    private val balance = MutableStateFlow<PrepaidBalance?>(null)

    private val hasError = MutableStateFlow(false)

    private val isLoading = MutableStateFlow(false)

    private val enabled = true

    // Skeleton loading state from SkeletonHandler.
    val skeletonState = skeletonHandler.skeletonState()

    val uiState = combineStates5(
        flow = balance,
        flow2 = isCardAvailable,
        flow3 = hasError,
        flow4 = isLoading,
        flow5 = mobileConnection.isConnected
    ) { currentBalance, isCardAvailable, error, loading, connected ->
        val state = when {
            // An error takes precedence over any cached balance, so failures are always visible.
            // Texts are chosen by connectivity.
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
                val fullBalance = currentBalance.amount.toString()
                // The euro part is the text before the dot in the amount's toString, so 12.5 gives
                // "12.5" and the euro part is "12".
                val euro = fullBalance.split(".")[0]
                // With the German locale the decimal separator is a comma, so "%.2f" turns 12.5
                // into "12,50" and the cent part is "50".
                val cent = String.format(
                    Locale.GERMAN, "%.2f", currentBalance.amount
                ).split(",")[1]

                // Last update label.
                val lastUpdate = currentBalance.lastUpdate?.let {
                    resources.getString(
                        R.string.prepaid_balance_last_update_value,
                        DateFormatter.format(it)
                    )
                }

                // Offline/refresh message shown as hint.
                val infoText = when {
                    // While loading and online, the refresh hint is shown. Offline, the offline
                    // hint is shown whether or not loading.
                    loading && connected -> resources.getString(R.string.refresh_failed_hint)
                    !connected -> resources.getString(R.string.offline_error_hint)
                    else -> null
                }

                ConsumptionState.Success(
                    euro,
                    cent,
                    currentBalance.isHighlighted,
                    isEnabled(),
                    lastUpdate,
                    infoText,
                )
            }

            else -> null
        }

        // The state is null when there is no error and no balance yet. Availability is passed
        // separately.
        PrepaidBalanceUiState(isCardAvailable, state)
    }

    init {
        skeletonHandler.skeletonEnabled.value = FeatureFlags.skeletonEnabled()

        // Refresh when the selected contract id changes, skipping the initial value.
        viewModelScope.launch {
            // drop(1) skips the id current at subscription, so only later selections trigger a
            // refresh. An id of "-1" never does.
            selectedContractRepository.systemDataStore.selectedContractId
                .drop(1)
                .filter { it != "-1" }
                .collect {
                    refresh(false)
                }
        }

        // Keep UI state in sync with the repository's balance data.
        viewModelScope.launch {
            balanceRepository.observeBalance().collect { result ->
                balance.value = null
                hasError.value = false
                isLoading.value = false

                if (result != null) {
                    // A missing status counts as not loading and no error.
                    isLoading.value = result.status?.isLoading ?: false
                    balance.value = result.balance
                    hasError.value = result.status?.error != null
                }
            }
        }
    }

    override fun setRefreshing(isRefreshing: Boolean) {
        skeletonHandler.refreshing.value = isRefreshing
    }

    override suspend fun refresh(deviceSyncTrigger: Boolean) {
        // Only load balance for prepaid contracts.
        val contract = contractFlow.filterNotNull().first()

        if (contract.product.productType == ProductType.PRE_PAID) {
            // Without device sync, null is passed. With device sync, ComposeErrors.build(0) is
            // passed.
            val result = if (!deviceSyncTrigger) {
                balanceRepository.loadBalance(null)
            } else {
                balanceRepository.loadBalance(ComposeErrors.build(0))
            }

            // Only prepaid loads update hasContent. Other contracts leave it unchanged.
            skeletonHandler.hasContent.value = result.balance != null
        }
    }

    /**
     * Always true here. It is open so subclasses can change it.
     */
    open fun isEnabled(): Boolean = this.enabled
}

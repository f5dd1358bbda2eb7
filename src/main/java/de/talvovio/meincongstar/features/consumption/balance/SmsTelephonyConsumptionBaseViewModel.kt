package de.talvovio.meincongstar.features.consumption.balance

import android.content.res.Resources

import androidx.compose.ui.text.m
import androidx.lifecycle.viewModelScope

import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.models.balance.BalanceRepository
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.ui.components.SkeletonHandler
import de.talvovio.meincongstar.core.util.DerivedStateFlow
import de.talvovio.meincongstar.core.util.combineStates2
import de.talvovio.meincongstar.core.util.combineStates8
import de.talvovio.meincongstar.core.util.mapState
import de.talvovio.meincongstar.features.consumption.component.SmsTelephonyCardEvent
import de.talvovio.meincongstar.features.consumption.component.SmsTelephonyCardType
import de.talvovio.penny.R

import java.time.ZonedDateTime

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

import obfuscated.BaseViewModel
import obfuscated.CardContentData
import obfuscated.CardErrorData
import obfuscated.CardTextStyles
import obfuscated.Clock
import obfuscated.ConsumptionData
import obfuscated.MobileConnectionRepository
import obfuscated.MutableBooleanState
import obfuscated.Refreshable
import obfuscated.SmsTelephonyCardData
import obfuscated.forceRefreshKey
import obfuscated.format
import obfuscated.formatDate
import obfuscated.formatRemainingTime
import obfuscated.remainingSeconds

abstract class SmsTelephonyConsumptionBaseViewModel(
    selectedContractRepository: SelectedContractRepository,
    val resources: Resources,
    val balanceRepository: BalanceRepository,
    val clock: Clock,
    val mobileConnection: MobileConnectionRepository,
    val navController: NavController,
    val skeletonHandler: SkeletonHandler
) : BaseViewModel(), Refreshable {

    override fun setSkeletonVisible(value: Boolean) {
        skeletonHandler.skeletonVisible.value = value
    }

    data class DateInformation(
        val lastUpdated: String?,
        val validUntil: ZonedDateTime?
    )

    val selectedContract = selectedContractRepository.getSelectedContractFlow()
    val contractId = selectedContractRepository.systemDataStore.contractId
    val contractProductType = selectedContract.mapState { it?.product?.productType }

    val cardInfo = MutableStateFlow<CardContentData?>(null)
    val lastError = MutableStateFlow<String?>(null)
    val errorHint = MutableStateFlow<String?>(null)
    val lastUpdate = MutableStateFlow<String?>(null)
    val balanceHint = MutableStateFlow<DateInformation?>(null)
    val errorMessage = MutableStateFlow<CardErrorData?>(null)
    val isCardAvailable =
        combineStates2(cardInfo, errorMessage) { a, b -> a?.balance != null || b != null }
    val showCard = MutableStateFlow(true)
    val showHint = MutableStateFlow(false)
    val isSkeletonVisible = skeletonHandler.isSkeletonVisible()

    abstract fun showFixedProductState()

    abstract fun cardType(): SmsTelephonyCardType

    protected abstract fun productName(): String
    protected abstract fun titleStyle(): m
    protected abstract fun subtitleStyle(): m

    var initialized = false

    override suspend fun refresh(force: Boolean) {
        // Suspends until a contract is selected, so a refresh never runs against a null contract.
        val selectedContract = selectedContract.filterNotNull().first()
        // Fixed products skip the balance fetch entirely: state is cleared and loading is switched
        // off here, because no balance result will arrive to do it.
        if (selectedContract.product.productType == ProductType.FIXED) {
            showFixedProductState()
            resetState()
            skeletonHandler.loading.value = false
            return
        }
        loadBalance(force)
    }

    protected abstract fun showBalance(consumption: ConsumptionData, force: Boolean)

    suspend fun loadBalance(force: Boolean) {
        // A forced refresh passes forceRefreshKey(0) to the repository; a normal load passes a
        // null key.
        val balance = if (force) {
            balanceRepository.fetchBalance(forceRefreshKey(0))
        } else {
            balanceRepository.fetchBalance(null)
        }

        // Loading is cleared here only when the category for this card is missing from the
        // balance; otherwise the flag is left unchanged.
        when(cardType()) {
            SmsTelephonyCardType.SMS -> if (balance.sms == null) {
                skeletonHandler.loading.value = false
            }
            SmsTelephonyCardType.TELEPHONY -> if (balance.telephony == null) {
                skeletonHandler.loading.value = false
            }
        }


    }

    fun initialize() {
        // Guards against launching duplicate collectors on repeated calls. The flag is set only
        // after both collectors are launched.
        if (initialized) return
        viewModelScope.launch {
            // ignore the invalid contract id
            contractId.filter { it != "-1" }.collect {
                // Every contract id other than "-1", including a change of contract, triggers a
                // non-forced refresh.
                refresh(false)
            }
        }

        viewModelScope.launch {
            balanceRepository.getBalanceFlow().combine(
                mobileConnection.connectionState
            ) { consumptionData, connectionState -> Pair(consumptionData, connectionState) }.collect { (balance, connectionState) ->
                resetState()

                balance?.let {
                    // A connection-level error hides the balance card and shows the generic error
                    // card instead.
                    if (balance.connectionState?.error != null) {
                        showCard.value = false
                        errorMessage.value = CardErrorData(
                            title = resources.getString(R.string.telephony_sms_consumption_generic_error_title),
                            subtitle = resources.getString(R.string.telephony_sms_consumption_generic_error_subtitle)
                        )
                    } else {
                        showBalance(balance, connectionState)
                    }
                }
            }
        }
        initialized = true
    }

    /**
     * Only the error, card content and card visibility are reset; errorHint, lastUpdate,
     * balanceHint and showHint keep their values.
     */
    fun resetState() {
        errorMessage.value = null
        lastError.value = null
        cardInfo.value = null
        showCard.value = true
    }


    /**
     * lastUpdated comes from the fetchedAt of the category matching cardType() and is null when
     * that category or its timestamp is absent.
     */
    protected fun buildDateInformation(consumption: ConsumptionData) = DateInformation(
        lastUpdated = when (cardType()) {
            SmsTelephonyCardType.TELEPHONY -> consumption.telephony?.fetchedAt
            SmsTelephonyCardType.SMS -> consumption.sms?.fetchedAt
        }?.let { dateTime ->
            resources.getString(R.string.data_consumption_last_update, dateTime.format())
        },
        validUntil = consumption.validUntil
    )

    protected fun errorHint(showLastUpdate: Boolean, hasConnection: Boolean): String? {
        // Offline takes precedence over a failed refresh; online with showLastUpdate false gives
        // no hint.
        return if (showLastUpdate && hasConnection) {
            resources.getString(R.string.refresh_failed_hint)
        } else if (!hasConnection) {
            resources.getString(R.string.offline_error_hint)
        } else {
            null
        }
    }

    /**
     * Subclasses may override this to supply their own hint visibility state.
     */
    open fun hintVisibility(): MutableBooleanState<Boolean> = showHint

    fun cardData(): DerivedStateFlow<SmsTelephonyCardData?> {
        val hideHint = hintVisibility()
        return combineStates8(
            cardInfo, lastError, errorHint, lastUpdate,
            balanceHint, showCard, errorMessage, hideHint
        ) { balance, lastError, errorHint, lastUpdate, dateInformation, showBalance, errorMessage, hideHint ->
            val daysString = dateInformation?.validUntil?.let { zonedDateTime ->
                val days = zonedDateTime.remainingSeconds(clock) / 86400
                // For 90061 remaining seconds: days = 1, hours = 3661 / 3600 = 1, and minutes = 61
                // / 60 = 1.
                val hours = zonedDateTime.remainingSeconds(clock) % 86400 / 3600
                val minutes = zonedDateTime.remainingSeconds(clock) % 3600 / 60
                resources.formatRemainingTime(days, hours, minutes)
            }

            val dateString = dateInformation?.validUntil?.let { formatDate(it.toLocalDate()) }

            // With neither a balance nor an error there is nothing to show, so the card data is
            // null even if date strings were computed.
            if ((balance == null && errorMessage == null)) return@combineStates8 null

            SmsTelephonyCardData(
                telephonyCardType = cardType(),
                productName = productName(),
                title = lastError ?: "",
                availableUnit = errorHint,
                balance = balance,
                diff = daysString,
                validUntil = dateString,
                error = lastUpdate,
                lastUpdate = dateInformation?.lastUpdated,
                showCard = showBalance,
                showHint = hideHint,
                errorData = errorMessage,
                cardTextStyles = CardTextStyles(titleStyle(), subtitleStyle())
            )
        }
    }

    internal fun onEvent(event: SmsTelephonyCardEvent) {
        when (event) {
            is SmsTelephonyCardEvent.CardClicked -> {
                navController.navigateToPath(event.cardType.route())
            }
            is SmsTelephonyCardEvent.NavigateToConnectionDataClick -> {
                navController.navigateToPath("/dashboard/connection_data")
            }
        }
    }
}

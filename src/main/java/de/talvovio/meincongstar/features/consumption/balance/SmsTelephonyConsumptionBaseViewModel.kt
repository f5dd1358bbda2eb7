/*
 * Drives a consumption card for an SMS or telephony balance. Subclasses choose the card type,
 * product name and text styles, and this base turns balance data into one SmsTelephonyCardData
 * flow. initialize starts two collectors: one re-runs refresh for each valid contract id, and one
 * redraws the card from the balance flow and the online state. refresh waits for a selected
 * contract, shows a fixed-product state for FIXED products and otherwise loads the balance. The
 * mutable flows are written by these paths and by subclasses, and cardData combines them into what
 * the view shows.
 */
package de.talvovio.meincongstar.features.consumption.balance

import android.content.res.Resources

import androidx.compose.ui.text.TextStyle
import androidx.lifecycle.viewModelScope

import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.models.balance.BalanceRepository
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.ui.components.SkeletonHandler
import de.talvovio.meincongstar.core.util.DerivedStateFlow
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.core.util.mapState
import de.talvovio.meincongstar.features.consumption.component.SmsTelephonyCardEvent
import de.talvovio.meincongstar.features.consumption.component.SmsTelephonyCardType
import de.talvovio.meincongstar.core.network.mars.balance.BalanceDto
import de.talvovio.penny.R

import java.time.Clock
import java.time.ZonedDateTime

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

import obfuscated.BaseViewModel
import obfuscated.CardContentData
import obfuscated.CardErrorData
import obfuscated.CardTextStyles
import obfuscated.MobileConnectionRepository
import obfuscated.SmsTelephonyCardData
import obfuscated.cacheControlHeader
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
) : BaseViewModel() {

    /**
     * Holds the formatted last-update text and the raw end of validity; cardData turns validUntil
     * into a remaining-time string and a date string.
     */
    data class DateInformation(
        val lastUpdated: String?,
        val validUntil: ZonedDateTime?
    )

    val selectedContract = selectedContractRepository.getSelectedContractFlow()
    val contractId = selectedContractRepository.systemDataStore.contractIdState
    /**
     * Null while no contract, or no product, is selected.
     */
    val contractProductType = selectedContract.mapState { it?.product?.productType }

    val cardInfo = MutableStateFlow<CardContentData?>(null)
    val lastError = MutableStateFlow<String?>(null)
    val errorHint = MutableStateFlow<String?>(null)
    val lastUpdate = MutableStateFlow<String?>(null)
    val balanceHint = MutableStateFlow<DateInformation?>(null)
    val errorMessage = MutableStateFlow<CardErrorData?>(null)
    /**
     * True once either a balance or an error is set; stays false only when both are null.
     */
    val isCardAvailable =
        combineStates(cardInfo, errorMessage) { a, b -> a != null || b != null }
    /**
     * Passed to the card as isClickable. A failed load sets it to false, and resetState sets it
     * back to true.
     */
    val showCard = MutableStateFlow(true)
    val showHint = MutableStateFlow(false)
    val isSkeletonVisible = skeletonHandler.skeletonVisible()

    abstract fun showFixedProductState()

    abstract fun cardType(): SmsTelephonyCardType

    protected abstract fun productName(): String
    protected abstract fun titleStyle(): TextStyle
    protected abstract fun subtitleStyle(): TextStyle

    /**
     * Guards initialize so that repeated calls do not start duplicate collectors.
     */
    var initialized = false

    suspend fun refresh(force: Boolean) {
        // Suspends until a contract is selected, so a call made before selection waits rather than
        // failing.
        val selectedContract = selectedContract.filterNotNull().first()
        if (selectedContract.product.productType == ProductType.FIXED) {
            showFixedProductState()
            resetState()
            // Clears the current card and marks the skeleton as having no data, because fixed
            // products have no SMS or telephony balance here.
            skeletonHandler.hasData.value = false
            return
        }
        loadBalance(force)
    }

    protected abstract fun showBalance(consumption: BalanceDto, isOnline: Boolean)

    suspend fun loadBalance(force: Boolean) {
        // A forced refresh asks for a balance at most 0 seconds old; a normal load passes no
        // Cache-Control. A failed load shows the generic error instead of the card.
        val balance = try {
            if (force) {
                balanceRepository.loadBalance(cacheControlHeader(0))
            } else {
                balanceRepository.loadBalance(null)
            }
        } catch (e: Exception) {
            showCard.value = false
            errorMessage.value = CardErrorData(
                title = resources.getString(R.string.telephony_sms_consumption_generic_error_title),
                subtitle = resources.getString(R.string.telephony_sms_consumption_generic_error_subtitle)
            )
            return
        }

        // A successful load draws nothing here; the card is drawn by showBalance through the
        // balanceFlow collector in initialize. This step only marks the skeleton as empty when
        // this card type's consumption is missing.
        when(cardType()) {
            SmsTelephonyCardType.SMS -> if (balance.smsConsumption == null) {
                skeletonHandler.hasData.value = false
            }
            SmsTelephonyCardType.TELEPHONY -> if (balance.telephonyConsumption == null) {
                skeletonHandler.hasData.value = false
            }
        }


    }

    fun initialize() {
        if (initialized) return
        viewModelScope.launch {
            // ignore the invalid contract id
            contractId.filter { it != "-1" }.collect {
                refresh(false)
            }
        }

        viewModelScope.launch {
            balanceRepository.balanceFlow().combine(
                mobileConnection.isOnline
            ) { consumptionData, connectionState -> Pair(consumptionData, connectionState) }.collect { (balance, connectionState) ->
                resetState()

                balance?.let {
                    showBalance(balance, connectionState)
                }
            }
        }
        initialized = true
    }

    /**
     * Clears only errorMessage, lastError and cardInfo, and sets showCard back to true. errorHint,
     * lastUpdate, balanceHint and showHint keep their values.
     */
    fun resetState() {
        errorMessage.value = null
        lastError.value = null
        cardInfo.value = null
        showCard.value = true
    }


    /**
     * Picks lastUpdated from the consumption section that matches cardType and formats it into the
     * last-update string. It is null when that section or its timestamp is missing; validUntil is
     * copied as it is.
     */
    protected fun buildDateInformation(consumption: BalanceDto) = DateInformation(
        lastUpdated = when (cardType()) {
            SmsTelephonyCardType.TELEPHONY -> consumption.telephonyConsumption?.lastUpdated
            SmsTelephonyCardType.SMS -> consumption.smsConsumption?.lastUpdated
        }?.let { dateTime ->
            resources.getString(R.string.data_consumption_last_update, dateTime.format())
        },
        validUntil = consumption.validUntil
    )

    /**
     * Online with a last update gives the refresh-failed hint. Offline gives the offline hint
     * whatever showLastUpdate is. Online without a last update gives no hint.
     */
    protected fun errorHint(showLastUpdate: Boolean, hasConnection: Boolean): String? {
        return if (showLastUpdate && hasConnection) {
            resources.getString(R.string.refresh_failed_hint)
        } else if (!hasConnection) {
            resources.getString(R.string.offline_error_hint)
        } else {
            null
        }
    }

    /**
     * Open so that subclasses can supply their own visibility flow; cardData reads it once when it
     * builds the combined flow.
     */
    open fun hintVisibility(): StateFlow<Boolean> = showHint

    /** The card's data, made once (the views collect it). */
    val cardData by lazy { cardData() }

    /** Loads the balance again, for the screen coming back to the front. */
    fun refresh() {
        viewModelScope.launch { refresh(false) }
    }

    /**
     * Each call builds a new combined flow, while the lazy cardData property keeps a single one.
     */
    fun cardData(): DerivedStateFlow<SmsTelephonyCardData?> {
        val hideHint = hintVisibility()
        return combineStates(
            cardInfo, lastError, errorHint, lastUpdate,
            balanceHint, showCard, errorMessage, hideHint
        ) { balance, lastError, errorHint, lastUpdate, dateInformation, showBalance, errorMessage, hideHint ->
            val daysString = dateInformation?.validUntil?.let { zonedDateTime ->
                val days = zonedDateTime.remainingSeconds(clock) / 86400
                // With 93784 seconds left: days = 1, hours = 7384 / 3600 = 2, minutes = 184 / 60 =
                // 3.
                val hours = zonedDateTime.remainingSeconds(clock) % 86400 / 3600
                val minutes = zonedDateTime.remainingSeconds(clock) % 3600 / 60
                resources.formatRemainingTime(days, hours, minutes)
            }

            val dateString = dateInformation?.validUntil?.let { formatDate(it.toLocalDate()) }

            // No card is emitted unless there is a balance or an error. An error alone still
            // yields card data with a null content.
            if ((balance == null && errorMessage == null)) return@combineStates null

            SmsTelephonyCardData(
                type = cardType(),
                title = productName(),
                subtitle = lastError ?: "",
                hint = errorHint,
                content = balance,
                remainingTime = daysString,
                validUntil = dateString,
                estimated = lastUpdate,
                lastUpdate = dateInformation?.lastUpdated,
                isClickable = showBalance,
                isConnectionDataVisibilityAllowed = hideHint,
                error = errorMessage,
                textStyles = CardTextStyles(titleStyle(), subtitleStyle())
            )
        }
    }

    /**
     * A card click navigates to the route of the card type carried by the event, not necessarily
     * this view model's cardType.
     */
    internal fun onEvent(event: SmsTelephonyCardEvent) {
        when (event) {
            is SmsTelephonyCardEvent.OnCardClicked -> {
                navController.navigateToPath(event.cardType.route())
            }
            is SmsTelephonyCardEvent.OnNavigateToConnectionDataClick -> {
                navController.navigateToPath("/dashboard/connection_data")
            }
        }
    }
}

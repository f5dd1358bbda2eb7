/*
 * Drives a top-up confirmation screen: it reads the chosen amount and an optional new bank account
 * from saved state, loads the customer's stored payment information, and merges these with the
 * customer, the selected contract and any error dialog into one UI state. The screen sends
 * TopUpConfirmEvent values to handleEvent, which either starts the top-up, retries loading payment
 * information, or clears the dialog and signals Finish through eventFlow. A successful top-up
 * refreshes the balance, tracks the transaction, shows a success message and navigates to the
 * dashboard. isSubmitting and isFetchingPayment hold the progress flags that the UI state turns
 * into a loading dialog.
 */
package de.talvovio.meincongstar.features.topup.confirm

import android.content.res.Resources
import androidx.lifecycle.SavedStateHandle
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.domain.PaymentType
import de.talvovio.meincongstar.core.models.balance.BalanceRepository
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.models.customer.CustomerRepository
import de.talvovio.meincongstar.core.models.paymentaccount.PaymentAccountRepository
import de.talvovio.meincongstar.core.network.mars.topup.TopUpRequest
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.shared.tracking.TrackingEventType
import de.talvovio.meincongstar.core.ui.components.DialogState.ContentState
import de.talvovio.meincongstar.core.ui.components.DialogState.DialogHidden
import de.talvovio.meincongstar.core.ui.components.DialogState.ErrorDialogState
import de.talvovio.meincongstar.core.ui.components.fairtheme.notification.NotificationBarController
import de.talvovio.meincongstar.core.util.HttpHeaderUtil
import androidx.lifecycle.viewModelScope
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.core.util.createActionWithProgress
import de.talvovio.meincongstar.core.util.getMutableStateFlow
import de.talvovio.meincongstar.core.util.mapState
import de.talvovio.meincongstar.features.topup.TopUpRepository
import de.talvovio.penny.R
import kotlinx.coroutines.flow.MutableStateFlow
import obfuscated.AppLogger
import obfuscated.BankAccountData
import obfuscated.BankAccountDataState
import obfuscated.BaseViewModel
import obfuscated.ChangeRequest
import obfuscated.EmptyNode
import obfuscated.SwitchStack
import obfuscated.TopUpConfirmUiState
import obfuscated.paymentType
import javax.inject.Inject
import obfuscated.DialogButton
import obfuscated.NavigateToPath
import obfuscated.PaymentDescription
import obfuscated.PaymentInformationCardUiState
import obfuscated.then

class TopUpConfirmViewModel @Inject constructor(
    private val resources: Resources,
    private val topUpRepository: TopUpRepository,
    private val tracking: Tracking,
    customerRepository: CustomerRepository,
    private val selectedContractRepository: SelectedContractRepository,
    private val paymentAccountRepository: PaymentAccountRepository,
    savedStateHandle: SavedStateHandle,
    private val balanceRepository: BalanceRepository,
    private val systemDataStore: SystemDataStore,
    private val notificationHandler: NotificationBarController,
    private val navController: NavController,
) : BaseViewModel() {

    /**
     * Starts as None and is set to Finish only when the user cancels an error dialog; because a
     * StateFlow drops equal values, a second Finish in a row is not emitted again.
     */
    val eventFlow = MutableStateFlow<ConfirmEvent>(ConfirmEvent.None)

    /**
     * An empty string when the key is missing; every later check uses this empty value to detect
     * the "no chosen amount" case.
     */
    private val amount = savedStateHandle.get<String>("TopUpAmount") ?: ""

    /**
     * Kept in saved state under "NewBankAccount" and null by default; when it is set, it takes
     * precedence over the fetched payment information.
     */
    private val newBankAccount =
        savedStateHandle.getMutableStateFlow<BankAccountData?>("NewBankAccount", null)

    private val paymentInfo = MutableStateFlow<ChangeRequest?>(null)
    private val isInitialTopUp = savedStateHandle.get<Boolean>("IsInitialTopUp") ?: false
    /**
     * A snapshot taken once at construction, so later changes to newBankAccount do not change
     * which request branch performTopUp takes.
     */
    private val hasBankAccount = newBankAccount.value != null
    /**
     * A non-null value here replaces the loading or hidden dialog in uiState, so errors stay
     * visible while a progress flag is still set.
     */
    private val dialog = MutableStateFlow<ErrorDialogState?>(null)

    private val header =
        if (amount.isEmpty()) {
            resources.getString(R.string.topup_confirm_header_without_balance)
        } else {
            resources.getString(R.string.topup_confirm_header, amount)
        }

    /**
     * Renewed only after a top-up call returns, so a retry after a failed call sends the same
     * order id again.
     */
    private var orderId: String = HttpHeaderUtil.generateUuid()

    /**
     * Separate flags let a fetch and a submit overlap; uiState reports loading while either one is
     * true.
     */
    private val isSubmitting = MutableStateFlow(false)
    private val isFetchingPayment = MutableStateFlow(false)

    /**
     * Does nothing when a new bank account is already set, because the card then shows that
     * account instead of the stored one.
     */
    fun fetchPaymentInformation() {
        if (newBankAccount.value == null) {
            createActionWithProgress(isFetchingPayment) {
                // Clears any earlier error so that a retry from the dialog shows the progress
                // state rather than the old error.
                dialog.value = null
                paymentInfo.value = paymentAccountRepository.getPaymentInformation()
            }.apply {
                onError = {
                    AppLogger.error(it, "Fetching the customer's payment information failed!")
                    dialog.value = ErrorDialogState(
                        title = R.string.error_dialog_header,
                        text = R.string.error_dialog_message,
                        positiveButton = DialogButton(
                            text = R.string.dialog_retry,
                            onClick = TopUpConfirmEvent.RetryFetchPaymentInformationOkClick
                        ),
                        negativeButton = DialogButton(
                            text = R.string.dialog_negative,
                            onClick = TopUpConfirmEvent.RetryFetchPaymentInformationCancelClick
                        )
                    )
                }
            }.launchIn(viewModelScope, true)
        }
    }

    private val isInitialTopUpFlow = MutableStateFlow(isInitialTopUp)

    /**
     * The outer lambda picks the dialog in this order: an error dialog if present, otherwise
     * ContentState while loading, otherwise DialogHidden.
     */
    val uiState = combineStates(
        combineStates(isSubmitting, isFetchingPayment) { isSubmitting: Boolean, isFetchingPayment: Boolean ->
            isSubmitting || isFetchingPayment
        },
        combineStates(
            paymentInfo, customerRepository.customerState, newBankAccount
        ) { paymentInfo, customerInfo, newBankAccount ->
            val paymentType =
                paymentInfo?.paymentType() ?: if (newBankAccount == null) return@combineStates null else PaymentType.BANK_ACCOUNT
            val paymentAccount = BankAccountDataState(
                accountOwner = customerInfo?.fullName(),
                redactedIban = newBankAccount?.iban ?: paymentInfo?.bankAccount?.iban,
                bic = if (newBankAccount == null) paymentInfo?.bankAccount?.bic else newBankAccount.bic
            )
            // PayPal details are shown only when no new bank account was entered.
            val payer = if (newBankAccount == null) paymentInfo?.payPalAccount?.let {
                PaymentDescription(
                    email = it.payer,
                    renewRequired = false
                )
            } else null
            PaymentInformationCardUiState(
                paymentType,
                null,
                null,
                paymentAccount,
                payer
            )
        },
        selectedContractRepository.getSelectedContractFlow().mapState { it?.msisdn?.format("%1${'$'}s\u00a0%2${'$'}s") },
        dialog
    ) { isLoading, paymentInfo, phoneNumber, dialog ->
        TopUpConfirmUiState(
            dialog = dialog ?: if (isLoading) ContentState() else DialogHidden,
            appBarTitle = header,
            offerName = amount,
            destinationPhoneNumber = phoneNumber,
            paymentInformation = paymentInfo
        )
    }

    init {
        if (isInitialTopUpFlow.value) {
            // Without a chosen amount the initial top-up is tracked as 15 euro.
            tracking.trackViewEventWithParams(
                listOf(
                    "vertrag",
                    "guthaben-aufladen",
                    "erstaufladung-${if (amount.isEmpty()) "15" else amount}-euro"
                )
            )
        }
    }

    /**
     * Both the first click and the retry button call the same performTopUp, which reuses the
     * current orderId.
     */
    fun handleEvent(event: TopUpConfirmEvent) {
        when (event) {
            TopUpConfirmEvent.OnPerformTopUpClick, TopUpConfirmEvent.RetryPerformTopUpOkClick -> performTopUp()
            TopUpConfirmEvent.RetryFetchPaymentInformationOkClick -> fetchPaymentInformation()
            // Both cancel buttons end the screen, whichever action failed.
            TopUpConfirmEvent.RetryPerformTopUpCancelClick, TopUpConfirmEvent.RetryFetchPaymentInformationCancelClick -> {
                dialog.value = null
                eventFlow.value = ConfirmEvent.Finish
            }
        }
    }

    /**
     * The chosen amount string is resolved by name; when it is empty on the initial top-up,
     * FIFTEEN is used.
     */
    fun performTopUp() {
        val topUpAmount = TopUpRequest.Amount.byName(this@TopUpConfirmViewModel.amount)
            ?: if (isInitialTopUpFlow.value && this@TopUpConfirmViewModel.amount.isEmpty()) TopUpRequest.Amount.FIFTEEN else null
        // An initial top-up without an amount is sent as FIFTEEN. Otherwise, if the amount string
        // maps to no known amount, the method returns without sending a request, showing progress
        // or showing an error.
        topUpAmount ?: return
        createActionWithProgress(isSubmitting) {
            val customerId = systemDataStore.customerId
            // A customer id of "-1" makes the block throw before any request is sent.
            require(customerId != "-1") {
                "customer id must not be unknown when requesting /top-up"
            }
            val contractNumber = selectedContractRepository.systemDataStore.contractId
            var amount = topUpAmount
            // Only the initial top-up sends a bank account, and only when one was entered;
            // example: initial, amount "30", no new account gives no bank account and the amount
            // is forced to FIFTEEN.
            val bankAccount = if (isInitialTopUpFlow.value) {
                if (hasBankAccount) {
                    TopUpRequest.BankAccount(
                        iban = newBankAccount.value?.iban
                            ?: throw IllegalArgumentException("iban must not be null"),
                        bic = newBankAccount.value?.bic
                            ?: throw IllegalArgumentException("bic must not be null"),
                    )
                } else {
                    // This override also changes the order_value tracked below, because tracking
                    // reads amount rather than topUpAmount.
                    amount = TopUpRequest.Amount.FIFTEEN
                    null
                }
            } else {
                null
            }

            // Captured before orderId is renewed, so tracking reports the id that was actually
            // sent.
            val sentOrderId = orderId
            topUpRepository.topUp(customerId, contractNumber, orderId, amount, bankAccount)
            // The balance failure is caught here so that, once the top-up call has returned, the
            // block still renews the order id, tracks the event and navigates away.
            try {
                balanceRepository.loadBalance()
            } catch (e: Exception) {
                AppLogger.error(e, "Refreshing the balance after topup failed")
            }
            // A fresh id is created for any further top-up from this screen after a successful
            // call.
            orderId = HttpHeaderUtil.generateUuid()

            if (isInitialTopUpFlow.value) {
                tracking.trackEvent(
                    name = "topup_success",
                    type = TrackingEventType.Transaction,
                    description = "initial_aufladung_erfolgreich",
                    params = mapOf(
                        "order_id" to sentOrderId,
                        "order_value" to amount.displayValue.toDouble(),
                        "product_name" to listOf("initial_aufladung"),
                        "product_id" to listOf(""),
                        "product_category" to listOf("prepaid"),
                        "product_status" to "conf",
                        "product_cluster" to listOf("mobilfunk"),
                    )
                )
            } else {
                // Recomputed from the raw amount string, so if the string maps to no known amount
                // a warning is logged and nothing is tracked.
                val orderValue = TopUpRequest.Amount.byName(this@TopUpConfirmViewModel.amount)?.displayValue?.toDouble()
                if (orderValue != null) {
                    tracking.trackEvent(
                        name = "topup_success",
                        type = TrackingEventType.Transaction,
                        description = "sofort_aufladung_erfolgreich",
                        params = mapOf(
                            "order_id" to sentOrderId,
                            "order_value" to orderValue,
                            "product_name" to listOf("sofort_aufladung"),
                            "product_id" to listOf(""),
                            "product_category" to listOf("prepaid"),
                            "product_status" to "conf",
                            "product_cluster" to listOf("mobilfunk"),
                        )
                    )
                } else {
                    AppLogger.warn("Attempting to track topup with unknown amount '${this@TopUpConfirmViewModel.amount}'")
                }
            }

            // The raw amount string is passed as it is into the success text.
            val amountWithCurrencySign =
                this@TopUpConfirmViewModel.amount

            notificationHandler.showSuccessMessage(
                resources.getString(
                    R.string.topup_success_description_short,
                    amountWithCurrencySign
                ),
                "dashboard"
            )

            // SwitchStack("dashboard") and NavigateToPath("/dashboard", null) are chained onto an
            // EmptyNode, and the result is sent in a single navigate call.
            val navRequest = EmptyNode()
                .then(SwitchStack("dashboard"))
                .then(NavigateToPath("/dashboard", null))
            navController.navigate(navRequest)

        }.apply {
            // Shows a retry dialog whose buttons route back through handleEvent, either repeating
            // performTopUp or finishing the screen.
            onError = {
                AppLogger.error(it, "Topup failed")
                dialog.value = ErrorDialogState(
                    title = R.string.error_dialog_header,
                    text = R.string.error_dialog_message,
                    positiveButton = DialogButton(
                        text = R.string.dialog_retry,
                        onClick = TopUpConfirmEvent.RetryPerformTopUpOkClick
                    ),
                    negativeButton = DialogButton(
                        text = R.string.dialog_negative,
                        onClick = TopUpConfirmEvent.RetryPerformTopUpCancelClick
                    )
                )
            }
        }.launchIn(viewModelScope, true)
    }

    /**
     * None is only the starting value of eventFlow.
     */
    sealed class ConfirmEvent {
        data object Finish : ConfirmEvent()
        data object None : ConfirmEvent()
    }
}

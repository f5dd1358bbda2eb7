/*
 * Drives the top-up selection screen. It builds a list of top-up option cards and a progress or
 * error dialog state from several flows, and routes card clicks either to navigation or to a
 * direct-debit status check. At construction it does three things: it reads a remote-config flag
 * that decides whether the cash-code card is shown, it watches the selected contract and leaves
 * the screen for non-prepaid contracts, and it triggers a balance load. The direct-debit path sets
 * isLoading and asks topUpRepository for the status. It then either navigates or writes an error
 * dialog into dialogState, and uiState picks up both changes. The dialog buttons feed retry and
 * dismiss events back into handleEvent.
 */
package de.talvovio.meincongstar.features.topup

import android.content.res.Resources
import android.os.Bundle

import androidx.annotation.StringRes

import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.models.balance.BalanceRepository
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.models.customer.CustomerRepository
import de.talvovio.meincongstar.core.network.mars.topup.TopUpRequest
import de.talvovio.meincongstar.core.network.mars.topup.TopUpStatus
import de.talvovio.meincongstar.shared.remoteconfig.RemoteConfig
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.core.ui.components.fairtheme.notification.NotificationBarController
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.penny.R

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

import obfuscated.AppLogger
import obfuscated.BaseViewModel
import obfuscated.DialogButton
import obfuscated.ErrorParser
import obfuscated.FeatureFlags
import obfuscated.SelectionCardTestTags
import androidx.lifecycle.viewModelScope
import javax.inject.Inject

class TopUpViewModel @Inject constructor(
    private val navController: NavController,
    private val selectedContractRepository: SelectedContractRepository,
    private val remoteConfig: RemoteConfig,
    private val topUpRepository: TopUpRepository,
    private val customerRepository: CustomerRepository,
    private val balanceRepository: BalanceRepository,
    private val resources: Resources,
    private val notificationHandler: NotificationBarController,
) : BaseViewModel() {

    /**
     * Side effects for the screen; effect starts at NoEffect.
     */
    sealed class TopUpEffect {
        data object NoEffect : TopUpEffect()
        data object HideKeyboard : TopUpEffect()
    }

    val effect = MutableStateFlow<TopUpEffect>(TopUpEffect.NoEffect)
    /**
     * Starts true, so the cash-code card is listed until the remote-config read in init finishes;
     * it becomes false if that read throws.
     */
    private val showCashCode = MutableStateFlow(true)
    private val selectedContract = selectedContractRepository.getSelectedContractFlow()
    val isLoading = MutableStateFlow(false)
    /**
     * Non-null only while an error dialog should be shown. It is cleared by OnDismissErrorClick
     * and at the start of every status check.
     */
    private val dialogState: MutableStateFlow<DialogState.ErrorDialogState?> = MutableStateFlow(null)


    /**
     * Recomputes the whole TopUpUiState whenever any of the four inputs emits.
     */
    val uiState = combineStates(
        showCashCode,
        combineStates(
            selectedContract,
            balanceRepository.balanceFlow()
        ) { contract, consumptionData ->
            val supportsTopUp = contract?.product?.productType == ProductType.PRE_PAID &&
                    contract.connectionDataConfig != null &&
                    consumptionData != null
            supportsTopUp
        },
        isLoading,
        dialogState
    ) { showCashCode, showComfortTopUp, isLoading, dialogState ->
        val dialog = dialogState ?: if (isLoading) {
            DialogState.ContentState()
        } else {
            DialogState.DialogHidden
        }

        // Cards are ordered direct debit, then cash code, then comfort top-up, and the comfort
        // top-up card is added in every case.
        val topUpList = mutableListOf<TopUpUiState.TopUpCard>()
        // This flag is read during each recomputation and is not a flow input, so a change only
        // appears when one of the combined flows emits again.
        if (FeatureFlags.isDirectDebitEnabled()) {
            topUpList.add(
                TopUpUiState.TopUpCard(
                    title = resources.getString(R.string.top_up_direct_debit_title),
                    text = resources.getString(R.string.top_up_subline),
                    event = TopUpEvent.OnDirectDebitClick,
                    testTags = SelectionCardTestTags(
                        "top up title direct debit",
                        "top up text direct debit",
                        "top up icon direct debit"
                    )
                )
            )
        }
        if (showCashCode) {
            topUpList.add(
                TopUpUiState.TopUpCard(
                    title = resources.getString(R.string.top_up_cash_code_title),
                    text = resources.getString(R.string.top_up_cash_code_description),
                    event = TopUpEvent.OnCashCodeClick,
                    testTags = SelectionCardTestTags(
                        "top up title cash code",
                        "top up text cash code",
                        "top up icon cash code"
                    )
                )
            )
        }
        topUpList.add(
            TopUpUiState.TopUpCard(
                title = resources.getString(R.string.comfort_topup_title),
                text = resources.getString(R.string.comfort_topup_start_description),
                event = TopUpEvent.OnComfortTopUpClick,
                testTags = SelectionCardTestTags(
                    "top up title comfort top up",
                    "top up text comfort top up",
                    "top up icon comfort top up"
                )
            )
        )
        TopUpUiState(
            progressState = dialog,
            isConnectionDataButtonVisible = showComfortTopUp,
            topUpCards = topUpList
        )
    }

    init {
        viewModelScope.launch {
            try {
                // Passes true as the default. When the value is false, the in-progress
                // notification is shown along with hiding the cash-code card.
                val showCashCodeValue = remoteConfig.getBoolean(REMOTE_CONFIG_SHOW_TOP_UP_CASH_CODE, true).value
                showCashCode.value = showCashCodeValue
                if (!showCashCodeValue) {
                    notificationHandler.showErrorMessage(
                        resources.getString(R.string.top_up_initial_top_up_in_progress),
                        "topup"
                    )
                }
            } catch (exception: Exception) {
                // A failed read is handled like the flag being off: the card is hidden and the
                // same notification is shown, plus a logged warning.
                showCashCode.value = false
                notificationHandler.showErrorMessage(
                    resources.getString(R.string.top_up_initial_top_up_in_progress),
                    "topup"
                )
                AppLogger.warn("Failed to get remote config with id '%s'", REMOTE_CONFIG_SHOW_TOP_UP_CASH_CODE)
            }
        }

        viewModelScope.launch {
            // Null contracts are skipped. Every non-prepaid emission shows the error on the
            // dashboard tag and pops this screen off the back stack.
            selectedContract.filterNotNull().collect { contract ->
                // Top-up is only offered for prepaid contracts
                if (contract.product.productType != ProductType.PRE_PAID) {
                    notificationHandler.showErrorMessage(
                        resources.getString(R.string.top_up_error),
                        "dashboard"
                    )
                    navController.popBackStack()
                }
            }
        }
        viewModelScope.launch {
            // The loaded balance reaches uiState through balanceFlow and decides the
            // connection-data button.
            balanceRepository.loadBalance(null)
        }
    }

    fun handleEvent(event: TopUpEvent) {
        when (event) {
            TopUpEvent.OnDismissErrorClick -> dialogState.value = null
            // Retry from the error dialog reruns the full status check, the same as the
            // direct-debit card.
            TopUpEvent.OnTopUpErrorRetryClick, TopUpEvent.OnDirectDebitClick -> startDirectDebit()
            TopUpEvent.OnConnectionDataIconClick -> navController.navigateToPath("connection_data")
            TopUpEvent.OnCashCodeClick -> navController.navigateToPath("topup_cash_code")
            TopUpEvent.OnComfortTopUpClick -> navController.navigateToPath("topup_comfort")
        }
    }

    // The status is fetched with the progress shown; a failure shows the error dialog.
    private fun startDirectDebit() = viewModelScope.launch {
        // Together with tryToStartDirectDebit clearing dialogState, this lets uiState show the
        // progress ContentState during the request. The finally block resets it after navigation,
        // after an error dialog and after a thrown exception.
        isLoading.value = true
        try {
            tryToStartDirectDebit()
        } catch (e: Exception) {
            onTopUpStatusError(e)
        } finally {
            isLoading.value = false
        }
    }

    /**
     * Produces one of two dialog shapes. Without negativeText there is a single positive button
     * that dismisses. With negativeText the positive button becomes Retry (OnTopUpErrorRetryClick)
     * and the negative button dismisses. Example: MONTHLY_TOP_UP_EXISTS gives the generic header
     * and message with Retry plus the negative button.
     */
    private fun showErrorDialog(
        @StringRes messageTitle: Int? = null,
        message: String? = null,
        @StringRes negativeText: Int? = null
    ) {
        val negativeButton = negativeText?.let { text ->
            DialogButton<TopUpEvent>(text, onClick = TopUpEvent.OnDismissErrorClick)
        }

        // A null title or message falls back to the generic error header and text.
        val title = messageTitle ?: R.string.error_dialog_header
        val textMessage = message ?: resources.getString(R.string.error_dialog_message)
        val positive = if (negativeButton == null) {
            R.string.dialog_positive
        } else {
            R.string.dialog_retry
        }
        val onPositiveClickEvent = if (negativeButton == null) {
            TopUpEvent.OnDismissErrorClick
        } else {
            TopUpEvent.OnTopUpErrorRetryClick
        }
        val positiveButton = DialogButton<TopUpEvent>(positive, onPositiveClickEvent)
        dialogState.value = DialogState.ErrorDialogState(
            title = title,
            message = textMessage,
            positiveButton = positiveButton,
            negativeButton = negativeButton
        )
    }

    private suspend fun tryToStartDirectDebit() {
        // Removes any earlier error so the progress state can show and an old dialog does not hide
        // the new result.
        dialogState.value = null
        // Both IDs come from systemDataStore, not from the selectedContract flow.
        val customerNumber = selectedContractRepository.systemDataStore.customerId
        val systemId = selectedContractRepository.systemDataStore.contractId

        val topUpStatus = topUpRepository.topUpStatus(
            customerNumber,
            contractId = systemId,
        )

        // When a one-time top-up is allowed, navigation happens at once and the status string is
        // not parsed.
        if (topUpStatus.oneTimeTopUpAllowed) {
            navController.navigateToPath("topup_direct_debit")
            return
        }

        val status = TopUpStatus.fromString(topUpStatus.status)

        when (status) {
            TopUpStatus.INITIAL_TOP_UP_REQUIRED -> {
                // The initial top-up opens the confirmation screen preset with the FIFTEEN amount,
                // the initial flag set and a null new bank account.
                val bundle = Bundle().apply {
                    putString("TopUpAmount", TopUpRequest.Amount.FIFTEEN.displayValue)
                    putBoolean("IsInitialTopUp", true)
                    putParcelable("NewBankAccount", null)
                }
                navController.navigateToPath("topup_confirm", bundle)
            }
            TopUpStatus.INITIAL_TOP_UP_SUCCESSFUL -> {
                navController.navigateToPath("topup_direct_debit")
            }
            // No negativeText is passed, so this dialog only offers dismissal and no retry.
            TopUpStatus.INITIAL_TOP_UP_IN_PROGRESS -> showErrorDialog(
                messageTitle = R.string.top_up_initial_top_up_in_progress_title,
                message = resources.getString(R.string.top_up_direct_debit_legila_in_progress_description),
            )
            // A missing bank account and a required update lead to the same add-bank-account
            // screen.
            TopUpStatus.BANK_ACCOUNT_MISSING, TopUpStatus.BANK_ACCOUNT_UPDATE_REQUIRED -> {
                navController.navigateToPath("topup_add_bank_account")
            }
            // Also a dismiss-only dialog, using the pending bank account texts.
            TopUpStatus.BANK_ACCOUNT_IS_BEING_CHANGED -> showErrorDialog(
                messageTitle = R.string.bank_account_pending_title,
                message = resources.getString(R.string.bank_account_pending_info)
            )
            TopUpStatus.MONTHLY_TOP_UP_EXISTS -> showErrorDialog(
                negativeText = R.string.dialog_negative
            )
            TopUpStatus.UNKNOWN -> showErrorDialog(
                negativeText = R.string.dialog_negative
            )
            // Shows the generic direct-debit text and offers Retry, unlike the in-progress and
            // bank-account-pending cases.
            TopUpStatus.NOT_ALLOWED -> showErrorDialog(
                message = resources.getString(R.string.top_up_direct_debit_generic_error),
                negativeText = R.string.dialog_negative
            )
        }
    }

    private fun onTopUpStatusError(error: Throwable) {
        // The parse result may be null. In that case the raw throwable is logged and the generic
        // direct-debit message is used in the dialog.
        val standardErrorResponse = ErrorParser.parse(error)

        AppLogger.error("Error loading topUpStatus: ${standardErrorResponse ?: error}")
        // Uses the server's errorText when parsing succeeded, so backend wording reaches the user
        // directly.
        val message = standardErrorResponse?.errorText ?: resources.getString(R.string.top_up_direct_debit_generic_error)
        showErrorDialog(
            message = message,
            negativeText = R.string.dialog_negative
        )
    }

    companion object {
        /**
         * Remote-config key read once in init to decide the cash-code card.
         */
        private const val REMOTE_CONFIG_SHOW_TOP_UP_CASH_CODE = "showTopUpCashCode"
    }
}

/*
 * Drives the cash-code top-up form, whose entered code lives in saved state and must be exactly 13
 * digits; five flows are combined into one uiState for the view. Events arrive through onAction. A
 * redeem tap rechecks the code and calls the top-up repository with customer, contract and order
 * ids. It then records a transaction event, shows a success notice, queues a store-rating dialog
 * and navigates to the dashboard. Any failure is shown as an error on the cash-code field.
 */
package de.talvovio.meincongstar.features.topup.cashcode

import android.content.res.Resources

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope

import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.models.balance.BalanceRepository
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.shared.tracking.TrackingEventType
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.core.ui.components.fairtheme.notification.NotificationBarController
import de.talvovio.meincongstar.core.util.HttpHeaderUtil
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.core.util.createActionWithProgress
import de.talvovio.meincongstar.core.util.getMutableStateFlow
import de.talvovio.meincongstar.core.util.mapState
import de.talvovio.meincongstar.features.topup.TopUpRepository
import de.talvovio.penny.R
import de.talvovio.validation.Validator as FormValidator
import de.talvovio.validation.isTrueWithResource
import de.talvovio.validation.rules.ValidationRules
import de.talvovio.validation.validate

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow

import obfuscated.BaseViewModel
import obfuscated.DialogProvider
import obfuscated.ErrorParser
import obfuscated.FeatureFlags
import obfuscated.EmptyNode
import obfuscated.NavigateToPath
import obfuscated.SwitchStack
import obfuscated.StoreRatingPrompt
import obfuscated.TopUpCashCodeUiState
import obfuscated.UrlLauncher
import obfuscated.then

/**
 * savedStateHandle is used only to back the cash-code field, so typed input survives process
 * recreation; the other dependencies serve the request, tracking, messaging and navigation.
 */
class TopUpCashCodeViewModel @Inject constructor(
    private val resources: Resources,
    private val topUpRepository: TopUpRepository,
    private val selectedContractRepository: SelectedContractRepository,
    private val dialogProvider: DialogProvider,
    private val tracking: Tracking,
    private val balanceRepository: BalanceRepository,
    private val systemDataStore: SystemDataStore,
    private val navController: NavController,
    private val urlLauncher: UrlLauncher,
    private val notificationHandler: NotificationBarController,
    savedStateHandle: SavedStateHandle
) : BaseViewModel() {

    /**
     * Cash code that the customer has entered
     */
    private val cashCodeField = savedStateHandle
        .getMutableStateFlow(
            "cashCode",
            INITIAL_VALUE
        )
        .validate(
            isTrueWithResource(
                ValidationRules.matches("\\d{13}"),
                R.string.top_up_cash_code_validation_error
            )
        )

    /** The validator that takes care about validating the form */
    private val validator = FormValidator(resources).apply { addFields(cashCodeField) }

    /** Whether a redeem process is currently in progress */
    private val isRedeemInProgress = MutableStateFlow(false)

    /** order id used for tracking */
    private val orderId = HttpHeaderUtil.generateUuid()

    /**
     * Exposed flow used to determine the state of all UI elements
     */
    val uiState = combineStates(
        isRedeemInProgress,
        cashCodeField.source,
        cashCodeField.error,
        isRedeemInProgress.mapState { inProgress -> !inProgress },
        selectedContractRepository.getSelectedContractFlow()
            .mapState { contract -> contract?.msisdn?.format("%1${'$'}s\u00a0%2${'$'}s") }
            .mapState { phoneNumber ->
                resources.getString(
                    R.string.top_up_cash_code_explanation_header,
                    phoneNumber
                )
            }
    ) { isRedeemInProgress, cashCode, cashCodeErrorText, isRedeemButtonVisible, explanationHeaderText ->
        TopUpCashCodeUiState(
            dialogState = if (isRedeemInProgress) DialogState.ContentState() else DialogState.DialogHidden,
            title = resources.getString(R.string.top_up_cash_code_title),
            explanationHeaderText = explanationHeaderText,
            cashCode = cashCode,
            cashCodeErrorText = cashCodeErrorText?.toString(),
            isRedeemButtonVisible = isRedeemButtonVisible,
            showOtherMsisdnHint = FeatureFlags.isEnabled()
        )
    }

    /**
     * Single entry point for view events; the when covers all three CashCodeAction subtypes.
     */
    fun onAction(action: CashCodeAction) {
        when (action) {
            is CashCodeAction.OnCashCodeInput -> {
                // Stores the text as typed; the field's error flow feeds cashCodeErrorText in
                // uiState.
                cashCodeField.update(action.code)
            }
            is CashCodeAction.OnRedeemButtonClick -> {
                redeemCashCode()
            }
            is CashCodeAction.OnRedeemForOtherMsisdnClick ->
                urlLauncher.launch(action.context, resources.getString(R.string.topup_cashcode_url), null)
        }
    }

    /**
     * Passes isRedeemInProgress, which uiState turns into a shown ContentState dialog and a hidden
     * redeem button while true; onError and launchIn(viewModelScope) are attached after the block.
     */
    private fun redeemCashCode() = createActionWithProgress(isRedeemInProgress) {
        // The whole value must match: "1234567890123" passes, while "123456789012" or
        // "12345678901234" fail, show the message on the field and return before anything is wiped
        // or sent.
        if (!Regex("\\d{13}").matches(cashCodeField.value)) {
            validator.showError(
                resources.getText(R.string.top_up_cash_code_validation_error),
                cashCodeField
            )
            return@createActionWithProgress
        }
        // Reached only after the check passes, so an invalid entry leaves the balance repository
        // untouched.
        balanceRepository.wipe()
        // The request sends the stored value as it is. It was checked above against the
        // 13-digit rule.
        val inputCashCode = cashCodeField.value
        val customerId = systemDataStore.customerId

        // A stored customer id of "-1" makes require throw IllegalArgumentException, so no request
        // goes out without a known customer.
        require(customerId != "-1") {
            "customer id must not be unknown when requesting /top-up"
        }

        // orderId is generated once per ViewModel, so a second redeem from the same screen sends
        // and tracks the same id.
        val topupSuccess = topUpRepository.topUpCashCode(
            customerId,
            selectedContractRepository.systemDataStore.contractId,
            orderId,
            inputCashCode
        )
        // Tracked only after topUpCashCode returns, so a throwing request records no success
        // event; order_value is fixed at 0.0.
        tracking.trackEvent(
            "topup_success",
            TrackingEventType.Transaction,
            "cash_code_aufladung_erfolgreich",
            mapOf(
                "order_id" to this.orderId,
                "order_value" to 0.0,
                "product_name" to listOf("cash_code_aufladung"),
                "product_id" to listOf(""),
                "product_category" to listOf("prepaid"),
                "product_status" to "conf",
                "product_cluster" to listOf("mobilfunk")
            )
        )

        val balance = topupSuccess.balance
        dialogProvider.activateDialog(StoreRatingPrompt.PlayStoreRating)

        // Clearing the field also resets the saved "cashCode" entry, so a redeemed code does not
        // come back after recreation.
        cashCodeField.update(INITIAL_VALUE)
        notificationHandler.showSuccessMessage(
            if (balance != null) {
                // Dots become commas for display, e.g. "15.00" becomes "15,00"; replace changes
                // every dot, not just one.
                resources.getString(
                    R.string.topup_cash_code_success_description_short,
                    balance.replace(".", ",")
                )
            } else {
                // A null balance falls back to the message without an amount.
                resources.getString(R.string.topup_success_description_short_without_amount)
            },
            "dashboard"
        )
        // Chains a switch to the dashboard stack with navigation to the /dashboard path.
        navController.navigate(
            EmptyNode()
                .then(SwitchStack("dashboard"))
                .then(NavigateToPath("/dashboard", null))
        )
    }.apply { onError = { throwable ->
        val genericError = resources.getText(R.string.error_dialog_message)
        val parsedError = ErrorParser.parse(throwable)
        if (parsedError == null) {
            // Throwables the parser cannot map show the generic error message under the cash-code
            // field.
            validator.showError(
                genericError,
                cashCodeField
            )
        } else {
            // A parsed error without its own text still falls back to the generic message.
            validator.showError(
                parsedError.errorText ?: genericError,
                cashCodeField
            )
        }
    } }.launchIn(viewModelScope)

    companion object {
        // Serves as both the saved-state default and the reset value after success; being empty,
        // it fails the 13-digit check, so an immediate redeem tap shows the validation error.
        private const val INITIAL_VALUE = ""
    }
}

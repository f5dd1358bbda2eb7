/*
 * Backs a screen where the user enters an IBAN and accepts a SEPA mandate for a top-up of the
 * FIFTEEN amount. The input values live in the SavedStateHandle, are wrapped as validated fields
 * and are registered with one validator. Ten state flows are merged by toUiState into one UI
 * state. UI events arrive through handleEvent: continue runs the local checks, then validateIban
 * asks the payment account repository to check the IBAN and, on success, navigates to the top-up
 * confirmation with the returned account; failures become either an inline IBAN error or a retry
 * dialog whose buttons route back into handleEvent.
 */
package de.talvovio.meincongstar.features.topup.addbankaccount

import android.content.Context
import android.content.res.Resources
import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope

import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.models.customer.CustomerRepository
import de.talvovio.meincongstar.core.models.paymentaccount.PaymentAccountRepository
import de.talvovio.meincongstar.core.network.mars.bankaccount.InvalidIbanError
import de.talvovio.meincongstar.core.network.mars.bankaccount.ValidateIbanRequest
import de.talvovio.meincongstar.core.network.mars.topup.TopUpRequest
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.core.util.mapState
import de.talvovio.meincongstar.core.util.createActionWithProgress
import de.talvovio.meincongstar.core.util.getMutableStateFlow
import de.talvovio.meincongstar.core.util.link.LinkHelper
import de.talvovio.meincongstar.core.models.customer.Customer
import de.talvovio.meincongstar.core.ui.components.DialogState.ErrorDialogState
import de.talvovio.penny.R
import de.talvovio.validation.Validator as FormValidator
import de.talvovio.validation.isTrueWithResource as validationRule
import de.talvovio.validation.rules.ValidationRules
import de.talvovio.validation.validate

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import obfuscated.BankAccountData
import obfuscated.BaseViewModel
import obfuscated.ChangeBankAccountUiState
import obfuscated.Contract
import obfuscated.DialogButton
import obfuscated.Link
import obfuscated.TopUpAddBankAccountUiState

class TopUpAddBankAccountViewModel @Inject constructor(
    private val resources: Resources,
    customerRepository: CustomerRepository,
    private val paymentAccountRepository: PaymentAccountRepository,
    private val linkHelper: LinkHelper,
    savedStateHandle: SavedStateHandle,
    private val navController: NavController,
    selectedContractRepository: SelectedContractRepository
) : BaseViewModel() {

    /**
     * Set from the repository's answer in validateIban and handed to the confirmation screen; it
     * stays null until a validation call returns.
     */
    private var newBankAccount: BankAccountData? = null

    /**
     * Three rules in order: two letters, optional space, two digits, then more word characters or
     * spaces; a "DE" start, else the foreign-IBAN message; and "DE" followed by exactly 20 digits
     * with optional whitespace, so "DE12 3456 7890 1234 5678 90" passes while a French IBAN fails
     * the second rule.
     */
    private val ibanInput = savedStateHandle.getMutableStateFlow(IBAN_STATE, "").validate(
        validationRule(ValidationRules.matches("[a-zA-Z]{2}\\s?\\d{2}(\\w|\\d|\\s)+"),
            de.talvovio.penny.R.string.bank_account_error_iban),
        validationRule(ValidationRules.matches("DE.*"),
            de.talvovio.penny.R.string.bank_account_error_foreign_iban),
        validationRule(ValidationRules.matches("DE(\\s*\\d){20}\\s*"),
            de.talvovio.penny.R.string.bank_account_error_iban),
    )

    /**
     * Valid only while the switch value is true, and it starts false, so an untouched form fails
     * validateAll.
     */
    private val sepaAccepted = savedStateHandle.getMutableStateFlow(SEPA_STATE, false).validate(
        validationRule(ValidationRules.predicate { it },
            de.talvovio.penny.R.string.top_up_bank_account_legal_error)
    )

    /**
     * Registering both fields lets validateAll check them together and lets showError target
     * ibanInput later.
     */
    private val validator = FormValidator(resources).apply {
        addFields(ibanInput, sepaAccepted)
    }

    private val customer = customerRepository.customerState

    /**
     * Null when no customer is loaded; toUiState then shows an empty name.
     */
    private val customerFullName = customer.mapState { contactData: Customer? -> contactData?.fullName() }

    private val isSubmitting = MutableStateFlow(false)

    /**
     * Kept in saved state, but ibanValidationChanged overwrites it whenever the IBAN error flow
     * emits.
     */
    private val showForeignIbanLink = savedStateHandle.getMutableStateFlow(
        FOREIGN_IBAN_STATE, false)

    /**
     * Given to createActionWithProgress as the progress flag; while it is true, toUiState replaces
     * any dialog with ContentState.
     */
    private val isLoading = MutableStateFlow(false)

    /**
     * Non-null only after a failure in validateIban that is not an InvalidIbanError; a new
     * validation or the dismiss action clears it.
     */
    private val dialogState = MutableStateFlow<ErrorDialogState?>(null)

    private val showAccountOwnerDialog = MutableStateFlow(false)

    private val explanationHeader = selectedContractRepository.getSelectedContractFlow().mapState(::explanation)

    /**
     * Returns null when there is no contract or no msisdn, so the screen has no explanation
     * header; otherwise the msisdn is formatted with a pattern that joins two arguments with a
     * non-breaking space.
     */
    private fun explanation(contract: Contract?): String? = if (contract?.msisdn != null) {
        resources.getString(de.talvovio.penny.R.string.initial_top_upchange_bank_account_info, contract.msisdn.format("%1${'$'}s\u00a0%2${'$'}s"))
    } else {
        null
    }

    // Shows the foreign IBAN link while the IBAN error is the foreign IBAN message.
    private fun ibanValidationChanged(value: CharSequence?) {
        // Compares the error text for equality with the resource text, so only that exact message
        // turns the link on; null or any other error turns it off.
        val isForeignIban = value == resources.getText(
            de.talvovio.penny.R.string.bank_account_error_foreign_iban
        )
        showForeignIbanLink.value = isForeignIban
    }

    init {
        // Runs for the lifetime of viewModelScope so the link flag follows every change of the
        // IBAN error.
        viewModelScope.launch {
            ibanInput.error.collect(::ibanValidationChanged)
        }
    }

    /**
     * The flows must be in the same order as the parameters of toUiState; each field passes both
     * its raw value and its error.
     */
    val uiState = combineStates(
        isLoading,
        dialogState,
        customerFullName,
        showForeignIbanLink,
        ibanInput.source,
        ibanInput.error,
        sepaAccepted.source,
        sepaAccepted.error,
        showAccountOwnerDialog,
        explanationHeader,
        ::toUiState
    )

    private fun toUiState(
        isLoading: Boolean,
        dialogState: ErrorDialogState?,
        customerName: String?,
        showForeignIbanLink: Boolean,
        iban: String,
        ibanError: CharSequence?,
        sepaSwitchIsChecked: Boolean,
        sepaSwitchError: CharSequence?,
        showAccountOwnerDialog: Boolean,
        explanationMessageText: String?
    ): TopUpAddBankAccountUiState {

        // Loading takes precedence: with isLoading true and an error dialog pending, the result is
        // ContentState; with isLoading false and no dialog, it is DialogHidden.
        val dialogState = if (isLoading) {
            DialogState.ContentState()
        } else {
            dialogState ?: DialogState.DialogHidden
        }

        // The title uses the FIFTEEN amount, the same value validateIban sends to the confirmation
        // screen.
        return TopUpAddBankAccountUiState(
            dialogState = dialogState,
            title = resources.getString(
                de.talvovio.penny.R.string.topup_confirm_header,
                TopUpRequest.Amount.FIFTEEN.displayValue,
            ),
            showAccountOwnerDialog = showAccountOwnerDialog,
            changeBankAccountState = ChangeBankAccountUiState(
                explanationHeader = explanationMessageText,
                customerName = customerName ?: "",
                iban = iban,
                ibanHasError = !ibanError.isNullOrEmpty(),
                ibanErrorText = ibanError?.toString(),
                sepaSwitchErrorText = sepaSwitchError?.toString(),
                externalLinkText = if (showForeignIbanLink) {
                    resources.getString(de.talvovio.penny.R.string.talvovio_contact_button)
                } else null,
                sepaSwitchIsChecked = sepaSwitchIsChecked,
            ),
        )
    }

    fun validateIban() {
        // Whitespace is stripped before the request, so "DE12 3456" is sent as "DE123456".
        val iban = ibanInput.value.replace("\\s".toRegex(), "")
        val validateIbanRequest = ValidateIbanRequest(iban)
        // Clears any earlier error dialog so a retry starts without it.
        dialogState.value = null

        createActionWithProgress(isLoading) {
                // Only reached lines run after this call returns; if it throws, onError handles it
                // and navigation is skipped.
                newBankAccount = paymentAccountRepository.validateBankAccount(
                    validateIbanRequest
                )

                val amount = TopUpRequest.Amount.FIFTEEN.displayValue
                // Copies the mutable property into a local value before building the bundle.
                val newBankAccount = newBankAccount

                // The confirmation screen reads these three keys; IsInitialTopUp is always true
                // from this screen.
                navController.navigateToPath(
                    "topup_confirm", Bundle().apply {
                    putString("TopUpAmount", amount)
                    putBoolean("IsInitialTopUp", true)
                    putParcelable("NewBankAccount", newBankAccount)
                })

            }.apply {
                onError = { throwable ->
                    when (throwable) {
                        is InvalidIbanError -> {
                            // A rejected IBAN is shown inline on the IBAN field instead of as a
                            // dialog.
                            validator
                                .showError(
                                    resources.getString(de.talvovio.penny.R.string.bank_account_error_iban),
                                    ibanInput,
                                )
                        }

                        else -> {
                            // The retry button re-runs validateIban without the local checks, and
                            // the negative button clears this dialog, both through handleEvent.
                            dialogState.value = ErrorDialogState(
                                title = de.talvovio.penny.R.string.error_dialog_header,
                                text = de.talvovio.penny.R.string.error_dialog_message,
                                positiveButton = DialogButton(
                                    de.talvovio.penny.R.string.dialog_retry,
                                    BankAccountAction.OnRetryValidateClick,
                                ),
                                negativeButton = DialogButton(
                                    de.talvovio.penny.R.string.dialog_negative,
                                    BankAccountAction.OnDismissErrorClick,
                                ),
                            )
                        }
                    }
                }
            }
            .launchIn(viewModelScope, true)
    }

    /**
     * Opening the link runs under the same isLoading flag, so the UI shows progress while the
     * custom tab launches.
     */
    fun onForeignIbanLinkClicked(link: Link, context: Context) {
        createActionWithProgress(isLoading) {
                linkHelper.launchLinkInCustomTab(link, context, null)
            }
            .launchIn(viewModelScope, true)
    }

    fun handleEvent(action: BankAccountAction) {
        when (action) {
            is BankAccountAction.OnChangeIban -> ibanInput.update(action.iban)
            is BankAccountAction.OnSepaCheckChange -> sepaAccepted.update(action.checked)
            // Tapping the terms text flips the current switch value instead of setting it.
            BankAccountAction.OnSepaTermsClick -> sepaAccepted.update(!sepaAccepted.value)
            is BankAccountAction.OnServiceLinkClick ->
                onForeignIbanLinkClicked(Link(resources.getString(R.string.use_foreign_iban_url)), action.context)
            BankAccountAction.OnAccountOwnerInfoClick -> showAccountOwnerDialog.value = true
            BankAccountAction.OnAccountOwnerInfoHintDismissed -> showAccountOwnerDialog.value = false
            // Continue calls the server only when every registered field passes; retry at the next
            // line skips that check.
            BankAccountAction.OnContinueBtnClick -> if (validator.validateAll()) validateIban()
            BankAccountAction.OnRetryValidateClick -> validateIban()
            BankAccountAction.OnDismissErrorClick -> dialogState.value = null
        }
    }

    // Keys of the values kept in the SavedStateHandle.
    private companion object {
        private const val IBAN_STATE = "iban"
        private const val SEPA_STATE = "sepaAccepted"
        private const val FOREIGN_IBAN_STATE = "showForeignIbanLink"
    }
}

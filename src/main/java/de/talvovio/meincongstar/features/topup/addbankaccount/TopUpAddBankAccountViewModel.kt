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
import de.talvovio.meincongstar.core.util.mutableDelegateStateFlow
import de.talvovio.meincongstar.core.util.withProgress
import de.talvovio.meincongstar.core.util.link.LinkHelper
import de.talvovio.validation.FormValidator
import de.talvovio.validation.validationRule

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import obfuscated.BankAccount
import obfuscated.BankAccountData
import obfuscated.BaseViewModel
import obfuscated.ContactData
import obfuscated.Contract
import obfuscated.DialogButton
import obfuscated.Link
import obfuscated.PostalCode
import obfuscated.RegexRule
import obfuscated.TopUpAddBankAccountUiState
import obfuscated.TrueRule
import obfuscated.formField

class TopUpAddBankAccountViewModel @Inject constructor(
    private val resources: Resources,
    customerRepository: CustomerRepository,
    private val paymentAccountRepository: PaymentAccountRepository,
    private val linkHelper: LinkHelper,
    savedStateHandle: SavedStateHandle,
    private val navController: NavController,
    selectedContractRepository: SelectedContractRepository
) : BaseViewModel() {

    private var newBankAccount: BankAccount? = null

    /**
     * Rules apply in this order to the raw input. The first allows spaces (e.g. "DE12 3456…") and
     * letters in either case, but the second accepts only an uppercase "DE" prefix. The input is
     * kept in SavedStateHandle, so it survives process recreation.
     */
    private val ibanInput = formField(
        savedStateHandle.mutableDelegateStateFlow(IBAN_STATE, ""),
        validationRule(RegexRule("[a-zA-Z]{2}\\s?\\d{2}(\\w|\\d|\\s)+"),
            de.talvovio.penny.R.string.bank_account_error_iban),
        validationRule(RegexRule("DE.*"),
            de.talvovio.penny.R.string.bank_account_error_foreign_iban),
        validationRule(PostalCode(),
            de.talvovio.penny.R.string.bank_account_error_iban),
    )

    private val sepaAccepted = formField(
        savedStateHandle.mutableDelegateStateFlow(SEPA_STATE, false),
        validationRule(TrueRule(),
            de.talvovio.penny.R.string.top_up_bank_account_legal_error)
    )

    private val validator = FormValidator(resources, this).apply {
        register(ibanInput, sepaAccepted)
    }

    private val customer = customerRepository.customer()

    private val customerFullName = mapState({ contactData: ContactData? -> contactData?.fullName() }, customer)

    val contactTalvovioUrl = mapState({ contactData: ContactData? -> contactData?.contactInfo?.contactUrl }, customer)

    private val isSubmitting = MutableStateFlow(false)

    /**
     * Kept in saved state so the foreign IBAN contact button reappears after recreation without
     * waiting for the error flow to emit again.
     */
    private val showForeignIbanLink = savedStateHandle.mutableDelegateStateFlow(
        FOREIGN_IBAN_STATE, false)

    private val isLoading = MutableStateFlow(false)

    private val dialogState = MutableStateFlow<DialogState.Error<*>?>(null)

    private val explanationHeader = mapState(::explanation, selectedContractRepository.selectedContract())

    private fun explanation(contract: Contract?): String? = if (contract?.displayName != null) {
        resources.getString(de.talvovio.penny.R.string.initial_top_upchange_bank_account_info, contract.displayName)
    } else {
        null
    }

    // Shows the foreign IBAN link while the IBAN error is the foreign IBAN message.
    private fun ibanValidationChanged(value: CharSequence?) {
        // The link is keyed on the error text itself. Any other error message, or no error, hides
        // it.
        val isForeignIban = value == resources.getText(
            de.talvovio.penny.R.string.bank_account_error_foreign_iban
        )
        showForeignIbanLink.set(isForeignIban)
    }

    /**
     * This must stay below the ibanInput and showForeignIbanLink initializers, because property
     * initializers and init blocks run in declaration order. The collection lasts for the
     * ViewModel's lifetime.
     */
    init {
        viewModelScope.launch {
            ibanInput.error.collect(::ibanValidationChanged)
        }
    }

    val uiState = combineStates(
        isLoading,
        dialogState,
        customerFullName,
        showForeignIbanLink,
        ibanInput.input,
        ibanInput.error,
        sepaAccepted.input,
        sepaAccepted.error,
        isSubmitting,
        explanationHeader,
        ::toUiState
    )

    private fun toUiState(
        isLoading: Boolean,
        dialogState: DialogState.Error<*>?,
        customerName: String?,
        showForeignIbanLink: Boolean,
        iban: String,
        ibanError: CharSequence?,
        sepaSwitchIsChecked: Boolean,
        sepaSwitchError: CharSequence?,
        isSubmitting: Boolean,
        explanationMessageText: String?
    ): TopUpAddBankAccountUiState {

        // While loading, the progress dialog takes precedence over any pending error dialog. The
        // error stays in dialogState and shows again once loading ends.
        val dialogState = if (isLoading) {
            DialogState.Progress()
        } else {
            dialogState ?: DialogState.None
        }

        return TopUpAddBankAccountUiState(
            dialogState = dialogState,
            initialAmountText = resources.getString(
                de.talvovio.penny.R.string.topup_confirm_header,
                TopUpRequest.Amount.FIFTEEN.displayValue,
            ),
            isSubmitting = isSubmitting,
            creditCardData = BankAccountData(
                explanationMessageText = explanationMessageText,
                cardholderName = customerName ?: "",
                iban = iban,
                ibanError = !ibanError.isNullOrEmpty(),
                ibanErrorText = ibanError?.toString(),
                sepaSwitchErrorText = sepaSwitchError?.toString(),
                talvovioUrlButtonText = if (showForeignIbanLink) {
                    // The contact button label is set only while the foreign IBAN error is shown.
                    // Otherwise it is null.
                    resources.getString(de.talvovio.penny.R.string.talvovio_contact_button)
                } else null,
                sepaSwitchIsChecked = sepaSwitchIsChecked,
            ),
        )
    }

    fun validateIban() {
        // All whitespace is stripped before the request, so "DE12 3456 78" is sent as
        // "DE12345678".
        val iban = ibanInput.input.value.replace("\\s".toRegex(), "")
        val validateIbanRequest = ValidateIbanRequest(iban)
        // Clears a previous error dialog so a retry starts without it.
        dialogState.value = null

        isLoading
            .withProgress {
                // Navigation below is reached only if this call returns. A thrown error skips it
                // and goes to onError.
                newBankAccount = paymentAccountRepository.validateIban(
                    validateIbanRequest
                )

                val amount = TopUpRequest.Amount.FIFTEEN.displayValue
                // A local val is needed because the mutable property cannot be smart-cast or read
                // stably inside the Bundle builder.
                val newBankAccount = newBankAccount

                navController.navigate(
                    "topup_confirm", Bundle().apply {
                    putString("TopUpAmount", amount)
                    // This screen always leads to an initial top-up of the FIFTEEN amount.
                    putBoolean("IsInitialTopUp", true)
                    putParcelable("NewBankAccount", newBankAccount)
                })

            }.apply {
                // An invalid IBAN becomes an inline field error. Every other failure shows a
                // dialog with retry and cancel actions.
                onError = { throwable ->
                    when (throwable) {
                        is InvalidIbanError -> {
                            validator
                                .setError(
                                    resources.getString(de.talvovio.penny.R.string.bank_account_error_iban),
                                    ibanInput,
                                )
                        }

                        else -> {
                            dialogState.value = DialogState.Error(
                                header = de.talvovio.penny.R.string.error_dialog_header,
                                message = de.talvovio.penny.R.string.error_dialog_message,
                                positiveButton = DialogButton(
                                    de.talvovio.penny.R.string.dialog_retry,
                                    TopUpAddBankAccountAction.Retry,
                                ),
                                negativeButton = DialogButton(
                                    de.talvovio.penny.R.string.dialog_negative,
                                    TopUpAddBankAccountAction.Cancel,
                                ),
                            )
                        }
                    }
                }
            }
            .start(viewModelScope, true)
    }

    fun onForeignIbanLinkClicked(link: Link, context: Context) {
        isLoading
            .withProgress {
                linkHelper.openLink(link, context, null)
            }
            .start(viewModelScope, true)
    }

    // Keys of the values kept in the SavedStateHandle.
    private companion object {
        /**
         * These keys index restored state. Renaming one drops the saved value, and the field falls
         * back to its default.
         */
        private const val IBAN_STATE = "iban"
        private const val SEPA_STATE = "sepaAccepted"
        private const val FOREIGN_IBAN_STATE = "showForeignIbanLink"
    }
}

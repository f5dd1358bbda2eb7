/*
 * Holds the state of the bank account step of a product change: an IBAN field and a SEPA consent
 * checkbox, both checked by formValidator, plus the product choices passed on to the shopping
 * cart. Field values and product choices live in the SavedStateHandle, so they are read back under
 * the same keys. uiState merges the customer, both fields, the loading flag and errorDialog into
 * one screen state. The extension functions in this package drive it by setting errorDialog, field
 * errors and consent.
 */
package de.talvovio.meincongstar.features.productchange.bankaccount

import android.content.res.Resources
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.models.customer.CustomerRepository
import de.talvovio.meincongstar.core.models.paymentaccount.PaymentAccountRepository
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.core.util.combineStates as combineStates8
import de.talvovio.meincongstar.core.util.getMutableStateFlow
import de.talvovio.meincongstar.core.util.link.LinkHelper
import de.talvovio.meincongstar.core.util.mapState
import de.talvovio.penny.R
import de.talvovio.validation.Validator as FormValidator
import de.talvovio.validation.withMessage
import kotlinx.coroutines.flow.MutableStateFlow
import obfuscated.BaseViewModel
import obfuscated.ChangeBankAccountUiState
import obfuscated.FormField
import obfuscated.IbanRule
import obfuscated.Link
import de.talvovio.meincongstar.core.models.customer.Customer
import de.talvovio.validation.ValidatedStateFlow
import obfuscated.Inject2
import obfuscated.ProductChangeBankAccountUiState
import obfuscated.RegexRule
import obfuscated.TermsAcceptedRule
import obfuscated.formField

class ProductChangeBankAccountViewModel @Inject2 constructor(
    customerRepository: CustomerRepository,
    savedStateHandle: SavedStateHandle,
    val resources: Resources,
    val paymentAccountRepository: PaymentAccountRepository,
    val navController: NavController,
    val linkHelper: LinkHelper
) : BaseViewModel() {

    private val customerData = customerRepository.customerFlow()

    /**
     * Null while there is no customer, otherwise always the same foreign-IBAN link. contactLink
     * returns this same flow.
     */
    val contactTalvovioUrl =
        customerData.mapState { it?.let { Link(resources.getString(R.string.use_foreign_iban_url)) } }
    val contactLink get() = contactTalvovioUrl

    /**
     * The rules run in this order. First, two letters, optional whitespace, two digits, then word
     * characters or whitespace. Second, a literal DE. Third, IbanRule. For example, "de89 3704
     * 0044" fits the first pattern but not "DE.*", because the match is case-sensitive.
     */
    val ibanInput: FormField<String> = getMutableStateFlow(
        savedStateHandle,
        key = "etIban",
        initialValue = ""
    ).formField(
        RegexRule("[a-zA-Z]{2}\\s?\\d{2}(\\w|\\d|\\s)+") withMessage R.string.change_bank_account_iban_error,
        RegexRule("DE.*") withMessage R.string.bank_account_error_foreign_iban,
        IbanRule() withMessage R.string.bank_account_error_iban,
    )

    val sepaConsent = getMutableStateFlow(
        savedStateHandle,
        key = "scsepa",
        initialValue = false
    ).formField(
        TermsAcceptedRule() withMessage R.string.book_multisim_checkout_order_terms_and_legal_error
    )

    val errorDialog = MutableStateFlow<DialogState.ErrorDialogState?>(null)

    private val isLoading = MutableStateFlow(false)
    /**
     * Returns the isLoading object itself, so a write through it changes the flag that uiState
     * reads.
     */
    val progressState get() = isLoading

    val productName = getMutableStateFlow(
        savedStateHandle,
        key = "productName",
        initialValue = ""
    )
    val isFlexSelected = getMutableStateFlow(
        savedStateHandle,
        key = "isFlexSelected",
        initialValue = false
    )
    val selectedOptionIds = getMutableStateFlow(
        savedStateHandle,
        key = "selectedOptionIds",
        initialValue = emptyList<String>()
    )
    val selectedAdditionalSims = getMutableStateFlow(
        savedStateHandle,
        key = "selectedAdditionalSims",
        initialValue = emptyList<Parcelable>()
    )

    /**
     * True only when the IBAN error text equals the product_change_bank_account_error_foreign_iban
     * string. It turns the contact button on in uiState.
     */
    private val isForeignIban = ibanInput.errorText.mapState {
        it == resources.getString(R.string.product_change_bank_account_error_foreign_iban)
    }

    /**
     * The lambda receives the current values of the eight flows in the order listed here.
     */
    val uiState = combineStates8(
        customerData,
        ibanInput.errorText,
        ibanInput.source,
        isLoading,
        errorDialog,
        sepaConsent.source,
        sepaConsent.errorText,
        isForeignIban,
    ) {
        customer,
        ibanErrorMsg,
        ibanValue,
        isLoading,
        errorDialog,
        sepaConsent,
        sepaErrorMsg,
        isForeignIban,
        ->
        // While loading, the pending dialog takes precedence over any error dialog
        val state: DialogState = if (isLoading) {
            val text = resources.getString(R.string.bank_account_pending_title)
            DialogState.ContentState(
                text
            )
        } else {
            // errorDialog is not cleared while loading, so a dialog that was set shows again once
            // isLoading turns false.
            errorDialog ?: DialogState.DialogHidden
        }
        // A null customer gives the text "null null".
        val customerName = "${customer?.firstName} ${customer?.lastName}"

        val ibanError = ibanErrorMsg?.toString()
        // Any error, the foreign-IBAN one included, marks the field as in error.
        val isTextError = ibanErrorMsg != null
        val sepaError = sepaErrorMsg?.toString()

        val talvovioCheckoutUiState = ChangeBankAccountUiState(
            pageTitle = null,
            customerName = customerName,
            ibanText = ibanValue,
            isIbanError = isTextError,
            ibanError = ibanError,
            sepaError = sepaError,
            serviceButtonText = if (isForeignIban) {
                resources.getString(R.string.talvovio_contact_button)
            } else {
                null
            },
            isCheckboxRed = sepaConsent
        )

        ProductChangeBankAccountUiState(
            state = state,
            bankAccountState = talvovioCheckoutUiState
        )
    }

    /**
     * Declared after the fields it registers, because properties initialize in order and addFields
     * needs them already built.
     */
    val formValidator: FormValidator = FormValidator(resources).apply {
        addFields(ibanInput, sepaConsent)
    }
}

private fun CustomerRepository.customerFlow() = customerState

/** The text of the field's shown error. */
private val ValidatedStateFlow<*>.errorText get() = error

/**
 * Wraps SavedStateHandle.getMutableStateFlow. An existing entry under key wins over initialValue,
 * and writes to the flow are stored back under that key.
 */
private fun <T> getMutableStateFlow(savedStateHandle: SavedStateHandle, key: String, initialValue: T) =
    savedStateHandle.getMutableStateFlow(key, initialValue)

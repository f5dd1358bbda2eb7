package de.talvovio.meincongstar.features.productchange.bankaccount

import android.content.res.Resources
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.models.customer.CustomerRepository
import de.talvovio.meincongstar.core.models.paymentaccount.PaymentAccountRepository
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.core.util.getMutableStateFlow
import de.talvovio.meincongstar.core.util.link.LinkHelper
import de.talvovio.meincongstar.core.util.mapState
import de.talvovio.penny.R
import de.talvovio.validation.Validator as FormValidator
import de.talvovio.validation.rules.ValidationRules
import de.talvovio.validation.withResource as withMessage
import kotlinx.coroutines.flow.MutableStateFlow
import obfuscated.BaseViewModel
import obfuscated.ChangeBankAccountUiState
import de.talvovio.validation.ValidatedStateFlow as FormField
import obfuscated.IbanChecksumRule
import obfuscated.Link
import javax.inject.Inject as Inject2
import obfuscated.ProductChangeBankAccountUiState
import de.talvovio.validation.validate as formField

class ProductChangeBankAccountViewModel @Inject2 constructor(
    customerRepository: CustomerRepository,
    savedStateHandle: SavedStateHandle,
    val resources: Resources,
    val paymentAccountRepository: PaymentAccountRepository,
    val navController: NavController,
    val linkHelper: LinkHelper
) : BaseViewModel() {

    private val customerData = customerRepository.customerState

    val contactTalvovioUrl =
        customerData.mapState { it?.let { Link(resources.getString(R.string.use_foreign_iban_url)) } }

    /**
     * Restored from saved state under "etIban". Rules are listed as format, then German prefix,
     * then IBAN check. A lowercase "de12…" passes the [a-zA-Z] format rule but fails the
     * case-sensitive "DE.*" rule.
     */
    val ibanInput: FormField<String> = savedStateHandle.getMutableStateFlow(
        key = "etIban",
        initialValue = ""
    ).formField(
        ValidationRules.matches("[a-zA-Z]{2}\\s?\\d{2}(\\w|\\d|\\s)+").withMessage(R.string.bank_account_error_iban),
        ValidationRules.matches("DE.*").withMessage(R.string.bank_account_error_foreign_iban),
        IbanChecksumRule().withMessage(R.string.bank_account_error_iban),
    )

    /**
     * The SEPA mandate box must be ticked. It is kept under "scsepa" so it survives recreation.
     */
    val sepaConsent = savedStateHandle.getMutableStateFlow(
        key = "scsepa",
        initialValue = false
    ).formField(
        ValidationRules.predicate<Boolean> { it }.withMessage(R.string.book_multisim_checkout_order_terms_and_legal_error)
    )

    val errorDialog = MutableStateFlow<DialogState.ErrorDialogState?>(null)

    val isLoading = MutableStateFlow(false)

    val productName = savedStateHandle.getMutableStateFlow(
        key = "productName",
        initialValue = ""
    )
    /**
     * These three values are passed unchanged to the shopping cart by validateBankAccountData.
     */
    val isFlexSelected = savedStateHandle.getMutableStateFlow(
        key = "isFlexSelected",
        initialValue = false
    )
    val selectedOptionIds = savedStateHandle.getMutableStateFlow(
        key = "selectedOptionIds",
        initialValue = emptyList<String>()
    )
    val selectedAdditionalSims = savedStateHandle.getMutableStateFlow(
        key = "selectedAdditionalSims",
        initialValue = emptyList<Parcelable>()
    )

    /**
     * True only when the IBAN error text equals bank_account_error_foreign_iban.
     * This then shows the contact button.
     */
    private val isForeignIban = ibanInput.error.mapState {
        it == resources.getString(R.string.bank_account_error_foreign_iban)
    }

    /**
     * Any change in these eight flows rebuilds the whole screen state.
     */
    val uiState = combineStates(
        customerData,
        ibanInput.error,
        ibanInput.source,
        isLoading,
        errorDialog,
        sepaConsent.source,
        sepaConsent.error,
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
                text = text
            )
        } else {
            errorDialog ?: DialogState.DialogHidden
        }
        // A null customer renders as "null null", because Kotlin templates print null literally.
        val customerName = "${customer?.firstName} ${customer?.lastName}"

        val ibanError = ibanErrorMsg?.toString()
        // Any non-null message counts as an error, even an empty one.
        val isTextError = ibanErrorMsg != null
        val sepaError = sepaErrorMsg?.toString()

        val talvovioCheckoutUiState = ChangeBankAccountUiState(
            explanationHeader = null,
            customerName = customerName,
            iban = ibanValue,
            ibanHasError = isTextError,
            ibanErrorText = ibanError,
            sepaSwitchErrorText = sepaError,
            externalLinkText = if (isForeignIban) {
                resources.getString(R.string.talvovio_contact_button)
            } else {
                null
            },
            sepaSwitchIsChecked = sepaConsent
        )

        ProductChangeBankAccountUiState(
            state = state,
            bankAccountState = talvovioCheckoutUiState
        )
    }

    /**
     * Both fields are registered here, so the error handler can attach server-side errors to
     * ibanInput.
     */
    val formValidator: FormValidator = FormValidator(resources).apply {
        addFields(ibanInput, sepaConsent)
    }
}

/*
 * Backs a screen for replacing the customer's bank account. It holds two form fields, the IBAN
 * text and a SEPA-consent checkbox, which live in SavedStateHandle and are registered with one
 * validator. changeBankAccount strips spaces from the IBAN and asks the payment repository to
 * validate it. It then sends the returned IBAN and BIC as the update, tracks success, pops the
 * screen and shows a success notice for the route now on top. Failures become either an inline
 * IBAN field error or a screen-level error state, with or without retry.
 */
package de.talvovio.meincongstar.features.changebankaccount

import android.content.Context
import android.content.res.Resources
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.models.customer.CustomerRepository
import de.talvovio.meincongstar.core.models.paymentaccount.PaymentAccountRepository
import de.talvovio.meincongstar.core.network.mars.bankaccount.InvalidIbanError
import de.talvovio.meincongstar.core.network.mars.bankaccount.ValidateIbanRequest
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.shared.tracking.TrackingEventType
import de.talvovio.meincongstar.core.ui.components.fairtheme.notification.NotificationBarController
import de.talvovio.meincongstar.core.util.HttpHeaderUtil
import de.talvovio.meincongstar.core.util.createActionWithProgress
import de.talvovio.meincongstar.core.util.getMutableStateFlow
import de.talvovio.meincongstar.core.util.launchCatching
import de.talvovio.meincongstar.core.util.link.LinkHelper
import de.talvovio.meincongstar.core.util.mapState
import de.talvovio.penny.R
import de.talvovio.meincongstar.shared.ui.validation.GermanIbanRule
import de.talvovio.validation.Validator as FormValidator
import de.talvovio.validation.isTrueWithResource as ruleWithError
import de.talvovio.validation.rules.ValidationRules
import de.talvovio.validation.validate as formField
import java.net.HttpURLConnection
import kotlinx.coroutines.flow.MutableStateFlow
import obfuscated.BaseViewModel
import obfuscated.ErrorParser
import obfuscated.IbanChecksumRule
import javax.inject.Inject
import obfuscated.Link
import obfuscated.UnknownLinkEvent
import retrofit2.HttpException

class ChangeBankAccountViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    resources: Resources,
    customerRepository: CustomerRepository,
    private val paymentAccountRepository: PaymentAccountRepository,
    private val navController: NavController,
    private val notificationHandler: NotificationBarController,
    private val tracking: Tracking,
    private val linkHelper: LinkHelper
) : BaseViewModel() {

    /**
     * The rules check the general shape (two letters, optional space, two digits, then letters,
     * digits or spaces), then a DE prefix, then the checksum. "DE.*" is case-sensitive, so "de12…"
     * passes the shape rule but fails the prefix rule.
     */
    val iban = savedStateHandle.getMutableStateFlow(key = "etIban", initialValue = "").formField(
        ruleWithError(ValidationRules.matches("[a-zA-Z]{2}\\s?\\d{2}(\\w|\\d|\\s)+"), R.string.bank_account_error_iban),
        ruleWithError(ValidationRules.matches("DE.*"), R.string.bank_account_error_foreign_iban),
        ruleWithError(IbanChecksumRule(), R.string.bank_account_error_iban),
    )

    /**
     * The predicate passes only when the value is true, so this field stays invalid until the box
     * is checked.
     */
    val acceptSepa = savedStateHandle.getMutableStateFlow(key = "cbAcceptSepa", initialValue = false).formField(
        ruleWithError(ValidationRules.predicate { it }, R.string.bank_account_accept_sepa_rating),
    )

    /**
     * This is true only while the IBAN error text equals the foreign-IBAN string exactly. A null
     * error maps to false.
     */
    val isForeignIban = iban.error.mapState { foreignIbanErrorMessage ->
        foreignIbanErrorMessage?.equals(resources.getString(R.string.bank_account_error_foreign_iban)) ?: false
    }

    val sepaDetailsVisible = savedStateHandle.getMutableStateFlow("showSepaDetailsContainer", false)

    /**
     * The onError handler below also uses this validator to put messages on the iban field.
     */
    val validator = FormValidator(resources).also {
        it.addFields(iban, acceptSepa)
    }


    val ibanFilters = GermanIbanRule.filters

    private val contactFlow = customerRepository.customerState
    /**
     * This stays null until customer data is present, and clickedOnForeignIbanLink returns early
     * while it is null.
     */
    val contactTalvovioUrl = contactFlow.mapState { it?.let { Link(resources.getString(R.string.use_foreign_iban_url)) } }
    val customerName = contactFlow.mapState { it?.fullName() }
    /**
     * True only for a non-null, non-blank name.
     */
    val showBankAccountTitle = customerName.mapState { it.isNullOrBlank().not() }

    val isLoading = MutableStateFlow(false)
    /**
     * Generated once per ViewModel and passed on every update call, so a retry from the same
     * screen sends the same value.
     */
    val requestHeader = HttpHeaderUtil.generateUuid()
    val errorState = MutableStateFlow<ChangeBankAccountError?>(null)
    val isErrorShown = MutableStateFlow(false)

    private val ibanErrorMessage =
        resources.getString(R.string.bank_account_error_iban)
    private val technicalErrorMessage =
        resources.getString(R.string.change_bank_account_technical_error_message)

    fun changeBankAccount() {
        // All whitespace is removed before sending, e.g. "DE12 3456" becomes "DE123456". The shape
        // rule accepts spaces, but the request carries none.
        val ibanValue = iban.value.replace("\\s".toRegex(), "")

        // isLoading is handed over as the progress flag for this action.
        createActionWithProgress(
            showProgress = isLoading,
            action = {
                val validateResult =
                    paymentAccountRepository.validateBankAccount(ValidateIbanRequest(ibanValue))

                paymentAccountRepository.updateBankAccount(
                    requestHeader,
                    checkNotNull(validateResult.iban),
                    checkNotNull(validateResult.bic),
                )

                tracking.trackEvent(
                    name = "my_data_event_change_bank_account",
                    type = TrackingEventType.Transaction,
                    description = "bankverbindung_aendern_erfolgreich",
                    params = emptyMap(),
                )

                navController.popBackStack()
                val screenTitle = navController.getCurrentBackStack().lastOrNull()?.route
                notificationHandler.showSuccessResId(R.string.change_bank_account_success, screenTitle)
            }
        ).apply {
            // Branches are tried top to bottom. For example, a 400 response whose parsed code is
            // "2001" becomes an inline field error, not the no-retry state, because the code check
            // comes first.
            onError = { throwable ->
                val errorResponse = ErrorParser.parse(throwable)
                val errorText = errorResponse?.errorText

                when {
                    // This case is checked before the parsed text matters, so it always shows the
                    // fixed IBAN message on the field.
                    throwable is InvalidIbanError -> {
                        validator.showError(ibanErrorMessage, iban)
                    }
                    // When no server text can be parsed, the generic technical message is shown
                    // and retry stays allowed.
                    errorText == null -> {
                        isErrorShown.value = true
                        errorState.value = ChangeBankAccountError(
                            message = technicalErrorMessage,
                            allowRetry = true,
                        )
                    }
                    errorResponse?.errorCode == "2001" -> validator.showError(
                        errorText,
                        iban
                    )
                    // A bad-request response that has server text is shown with allowRetry false.
                    throwable is HttpException && throwable.code() == HttpURLConnection.HTTP_BAD_REQUEST -> {
                        isErrorShown.value = true
                        errorState.value = ChangeBankAccountError(
                            message = errorText,
                            allowRetry = false,
                        )
                    }
                    else -> {
                        // Any other failure with server text shows that text and keeps retry
                        // allowed.
                        isErrorShown.value = true
                        errorState.value = ChangeBankAccountError(
                            message = errorText,
                            allowRetry = true,
                        )
                    }
                }
            }
        }.launchIn(viewModelScope)
    }

    /**
     * Does nothing unless customer data has loaded (non-null link) and the link has a url.
     */
    fun clickedOnForeignIbanLink(context: Context) {
        val link = contactTalvovioUrl.value ?: return
        val url = link.url ?: return

        val title = context.getString(R.string.bank_account_use_foreign_iban_title)
        launchCatching(
            block = {
                linkHelper.launchLinkInCustomTab(link, context, UnknownLinkEvent(title, listOf(url)))
            },
            scope = viewModelScope,
        )
    }

    /**
     * Only the onError branches produce this state, always paired with isErrorShown set to true.
     */
    data class ChangeBankAccountError(
        val message: String,
        val allowRetry: Boolean,
    )
}

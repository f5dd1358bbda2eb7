package de.talvovio.meincongstar.features.profile

import android.content.Context
import android.content.res.Resources
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.domain.MailVerificationState
import de.talvovio.meincongstar.core.domain.PayPalAuthorizationStatus
import de.talvovio.meincongstar.core.domain.PaymentType
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.models.customer.CustomerRepository
import de.talvovio.meincongstar.core.models.paymentaccount.PaymentAccountRepository
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.core.ui.components.fairtheme.notification.NotificationBarController
import de.talvovio.meincongstar.core.util.combineStates2
import de.talvovio.meincongstar.core.util.combineStates5
import de.talvovio.meincongstar.core.util.createActionWithProgress
import de.talvovio.meincongstar.core.util.link.LinkHelper
import de.talvovio.meincongstar.core.util.mapState
import de.talvovio.penny.R
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import obfuscated.AppLogger
import obfuscated.BankAccountDataState
import obfuscated.BaseViewModel
import obfuscated.ChangeRequest
import obfuscated.ContactUiState
import obfuscated.DialogButton
import obfuscated.ErrorParser
import obfuscated.FeatureFlags
import obfuscated.Inject2
import obfuscated.Link
import obfuscated.MailVerificationHint
import obfuscated.NavigationEntry
import obfuscated.PaymentDescription
import obfuscated.PaymentInformationCardUiState
import obfuscated.ProfileUiState
import obfuscated.UnknownLinkEvent
import obfuscated.UrlLauncher
import obfuscated.buildTrackingBundle
import obfuscated.paymentType
import retrofit2.HttpException

/**
 * Holds the profile screen state and handles its events. Contact data, payment info, progress or
 * error dialog, communication settings visibility and the mail hint are folded into one uiState.
 */
class ProfileViewModel
@Inject2
constructor(
    val customerRepository: CustomerRepository,
    private val urlLauncher: UrlLauncher,
    private val linkHelper: LinkHelper,
    val navController: NavController,
    private val notificationHandler: NotificationBarController,
    private val paymentAccountRepository: PaymentAccountRepository,
    private val selectedContractRepository: SelectedContractRepository,
    private val savedStateHandle: SavedStateHandle,
    private val resources: Resources
) : BaseViewModel() {

    // Read once at construction, because the click handler that uses it has no Resources of its
    // own.
    private val communicationSettingsDescription =
        resources.getString(R.string.profile_communication_settings_description)
    // Single pending action for the screen. onContactTalvovioConsumed resets it to None so the
    // same action is not handled twice.
    private val contactAction = MutableStateFlow<ContactAction>(ContactAction.None)
    private val customerFlow = customerRepository.customerFlow()
    // Stays null until fetchData loads payment information. Under the legacy profile flag it is
    // never set, so paymentInfoState stays null.
    private val paymentAccountState = MutableStateFlow<ChangeRequest?>(null)
    private val paymentInfoState =
        combineStates2(paymentAccountState, customerFlow) { paymentInfo, customer ->
            if (paymentInfo == null)
                null
            else {
                val paymentType = paymentInfo.paymentType()
                val bankAccount = paymentInfo.bankAccount
                val paypal = paymentInfo.accountHolder

                // Bank account and PayPal cards are always clickable. A locked bank account or an
                // unauthorized PayPal holder makes the card clickable whatever the payment type.
                val isCardClickable =
                    when {
                        paymentType == PaymentType.BANK_ACCOUNT -> true
                        bankAccount.locked == true -> true
                        paymentType == PaymentType.PAYPAL -> true
                        paypal?.isAuthorized == false -> true
                        else -> false
                    }
                // Order matters: the info icon for a locked or unauthorized account wins over the
                // rule that hides the icon for NONE and PAYPAL. Every other case gets the edit
                // icon.
                val titleIcon =
                    when {
                        bankAccount.locked == true -> R.drawable.fair_info_circle
                        paypal?.isAuthorized == false -> R.drawable.fair_info_circle
                        paymentType == PaymentType.NONE || paymentType == PaymentType.PAYPAL -> null
                        else -> R.drawable.ic_fair_edit
                    }

                // A null customer leaves the owner null; a null locked flag counts as not locked.
                val bankAccountState =
                    BankAccountDataState(
                        owner = customer?.fullName(),
                        iban = bankAccount.iban,
                        bic = bankAccount.bic,
                        locked = bankAccount.locked == true,
                        contactOwnerFirstname = bankAccount.contactOwnerFirstname,
                        lockedReason = bankAccount.lockedReason
                    )

                // Null when there is no account holder. An isAuthorized of null counts as not
                // authorized.
                val payPalAccountState =
                    paymentInfo.accountHolder?.let {
                        PaymentDescription(
                            mail = it.email,
                            isAuthorized = it.isAuthorized == true,
                            paypalContractNumber = it.paypalContractNumber
                        )
                    }

                PaymentInformationCardUiState(
                    paymentType = paymentType,
                    clickable = isCardClickable,
                    titleIcon = titleIcon,
                    bankAccountDataState = bankAccountState,
                    payPalAccountDataState = payPalAccountState
                )
            }
        }
    private val contactDataLocked = customerFlow.mapState { customer -> customer?.contactData?.locked == true }

    // Seeded once from the cached customer and not tied to customerFlow after that. It only
    // changes after fetchCustomer in fetchData or when a verification request succeeds.
    private val mailVerificationState = MutableStateFlow(customerFlow.value?.mailVerificationState)
    private val contactDataState =
        customerFlow.mapState { customer ->
            if (customer == null)
                null
            else {
                // Each line is added only when street or zip is present. For example street
                // "Hauptstr", house number "5", zip "12345" and city "Bonn" give "Hauptstr
                // 5\n12345 Bonn". With neither present the string is empty.
                val address = buildString {
                    customer.address.street?.let { append("$it ${customer.address.houseNumber}\n") }
                    customer.address.zip?.let { append("${it} ${customer.address.city}") }
                }
                ContactUiState(
                    fullName = customer.fullName(),
                    fullAddress = address,
                    mail = customer.email,
                    mobileNumber = customer.mobile?.let { "${it.prefix} ${it.number}" },
                    phoneNumber = customer.phone?.let { "${it.prefix} ${it.number}" }
                )
            }
        }
    // A null state and VERIFIED show no hint, and so does any state not listed here.
    private val hintState =
        combineStates2(
            contactDataLocked,
            mailVerificationState
        ) { contactDataLocked, mailVerificationState ->
            when (mailVerificationState) {
                null, MailVerificationState.VERIFIED -> {
                    null
                }

                MailVerificationState.NECESSARY ->
                    MailVerificationHint(
                        titleRes = R.string.profile_mail_verification_necessary_title,
                        descriptionRes = R.string.profile_mail_verification_necessary_description,
                        buttonTextRes = R.string.profile_mail_verification_necessary_button_text,
                        action = ProfileEvent.ClickStartEmailVerification
                    )

                // When contact data is locked, the mail cannot be changed in the app, so the hint
                // points to an external contact link instead of starting verification.
                MailVerificationState.INVALID_MAIL ->
                    if (contactDataLocked) {
                        MailVerificationHint(
                            titleRes = R.string.profile_mail_verification_invalid_mail_title,
                            descriptionRes =
                                R.string.profile_mail_verification_customer_locked_description,
                            buttonTextRes = R.string.talvovio_contact_button,
                            action = ProfileEvent.ContactTalvovio,
                            iconRes = R.drawable.fair_external_link,
                            isExternalLink = true
                        )
                    } else {
                        MailVerificationHint(
                            titleRes = R.string.profile_mail_verification_invalid_mail_title,
                            descriptionRes = R.string.profile_mail_verification_invalid_mail_description,
                            buttonTextRes = R.string.profile_mail_verification_invalid_mail_button_text,
                            action = ProfileEvent.ClickStartEmailVerification
                        )
                    }

                // Verification mail already sent: the hint has no button and no action.
                MailVerificationState.PENDING ->
                    MailVerificationHint(
                        titleRes = R.string.profile_mail_verification_sent_title,
                        descriptionRes = R.string.profile_mail_verification_sent_description,
                        buttonTextRes = null,
                        action = null
                    )

                else -> null
            }
        }
    private val selectedContract = selectedContractRepository.getSelectedContractFlow()
    private val communicationLink = selectedContract.mapState { it?.links?.communicationLink }
    // Shown only when the selected contract has a communication URL and the feature flag is on.
    private val showCommunicationSettings = communicationLink.mapState {
        it?.url != null && FeatureFlags.isCommunicationSettingsEnabled()
    }

    private val isLoading = MutableStateFlow(false)
    private val errorDialog = MutableStateFlow<DialogState.ErrorDialogState?>(null)
    // An error dialog takes precedence over the loading state, so a failed action never stays
    // behind a spinner.
    private val progressState =
        combineStates2(isLoading, errorDialog) { loading, dialogState ->
            dialogState ?: if (loading) DialogState.ContentState() else DialogState.DialogHidden
        }

    val uiState =
        combineStates5(
            contactDataState,
            paymentInfoState,
            progressState,
            showCommunicationSettings,
            hintState,
        ) { contact, paymentInfo, progress, showCommunicationSettings, hint ->
            ProfileUiState(
                contactUiState = contact,
                progressState = progress,
                paymentInfoUiState = paymentInfo,
                mailVerificationHint = hint,
                showCommunicationSettings = showCommunicationSettings
            )
        }

    // One-shot actions from contact clicks. ShowErrorToast defaults to the "change not allowed"
    // text.
    private sealed class ContactAction {
        data class ShowErrorToast(val textResId: Int = R.string.change_contact_data_not_allowed) :
            ContactAction()

        data class ContactTalvovio(val link: Link) : ContactAction()

        data object None : ContactAction()
    }

    fun fetchData() {
        // Clear any earlier error first; otherwise it would hide the progress state of this new
        // fetch.
        errorDialog.value = null
        val fetchAction =
            createActionWithProgress(state = isLoading) {
                // The fetches run in parallel inside one scope. If one fails, its siblings are
                // cancelled and the failure goes to onError.
                coroutineScope {
                    val fetchContractJob = async {
                        selectedContractRepository.getContract(3600)
                    }
                    val fetchCustomerJob = async {
                        customerRepository.fetchCustomer()
                        // Copied after the fetch so the hint reflects the freshly loaded customer.
                        mailVerificationState.value = customerFlow.value?.mailVerificationState
                    }
                    // The legacy profile never loads payment information.
                    if (FeatureFlags.isLegacyProfile()) {
                        awaitAll(fetchContractJob, fetchCustomerJob)
                    } else {
                        val fetchPaymentInfoJob = async {
                            paymentAccountState.value =
                                paymentAccountRepository.getPaymentInformation()
                        }
                        awaitAll(
                            fetchContractJob,
                            fetchCustomerJob,
                            fetchPaymentInfoJob
                        )
                    }
                }
            }
        fetchAction.onError = {
            errorDialog.value =
                DialogState.ErrorDialogState(
                    primaryButton = DialogButton(action = ProfileEvent.RetryFetchData),
                    secondaryButton = DialogButton(action = ProfileEvent.CancelFetchData)
                )
        }
        fetchAction.launch(viewModelScope, withDialog = true)
    }

    fun onChangeContactDataClick() {
        // Locked contact data only gets a toast. Otherwise the change goes through the OTP bottom
        // sheet.
        if (contactDataLocked.value) {
            contactAction.value = ContactAction.ShowErrorToast()
        } else {
            // Combined with the suffixes below into paths such as profil / kundendaten-aendern /
            // bestaetigungscode-anfordern.
            val sessionKeys = listOf("profil", "kundendaten-aendern")
            val tags =
                buildTrackingBundle(
                    confirmStartView =
                        Tracking.ViewEventData(sessionKeys + "bestaetigungscode-anfordern"),
                    confirmFinishView =
                        Tracking.ViewEventData(sessionKeys + "bestaetigungscode-eingeben"),
                    "profile",
                    null
                )
            navController.navigateWithDefaultTransition(
                NavigationEntry("otp_bottom_sheet", tags)
            )
        }
    }

    private fun showErrorDialog() {
        errorDialog.value =
            DialogState.ErrorDialogState(
                titleRes = R.string.error_dialog_header,
                messageRes = R.string.error_dialog_message,
                primaryButton =
                    DialogButton(
                        labelRes = R.string.dialog_positive,
                        action = ProfileEvent.ResetErrorState
                    )
            )
    }

    fun onContactTalvovioClick(link: Link) {
        contactAction.value = ContactAction.ContactTalvovio(link)
    }

    fun onContactTalvovioConsumed() {
        contactAction.value = ContactAction.None
    }

    // ClickCommunicationSettings does nothing when the selected contract has no communication
    // link.
    fun onProfileEvent(event: ProfileEvent) {
        when (event) {
            ProfileEvent.ClickStartEmailVerification -> startEmailVerification()
            ProfileEvent.ContactTalvovio -> contactAction.value = ContactAction.ShowErrorToast()
            ProfileEvent.ClickChangePaymentAccount -> updatePayPalAccount()
            ProfileEvent.ResetErrorState -> errorDialog.value = null
            ProfileEvent.CancelFetchData -> navController.performNavigationEvent(BackPressEvent)
            ProfileEvent.RetryFetchData -> fetchData()
            is ProfileEvent.ClickCommunicationSettings -> {
                communicationLink.value?.let { link ->
                    onClickCommunicationSettings(
                        link.url,
                        link,
                        event.context
                    )
                }
            }
        }
    }

    private fun onPayPalUpdateError(throwable: Throwable) {
        // HTTP errors show the server's errorText when it can be parsed, otherwise the generic
        // message. The primary button retries the PayPal update.
        if (throwable is HttpException) {
            val errorJson = ErrorParser.parseError(throwable)
            val message = errorJson?.errorText ?: resources.getString(R.string.error_dialog_message)
            errorDialog.value =
                DialogState.ErrorDialogState(
                    titleRes = R.string.error_dialog_header,
                    text = message,
                    primaryButton =
                        DialogButton(action = ProfileEvent.ClickChangePaymentAccount),
                    secondaryButton = DialogButton(action = ProfileEvent.ResetErrorState)
                )
        } else {
            AppLogger.error(throwable, "unexpected error while updating paypal account")
            showErrorDialog()
        }
    }

    // PENDING is set and the cache flag raised only after requestMailVerification returns without
    // throwing.
    private fun startEmailVerification() {
        val verificationAction =
            createActionWithProgress(state = isLoading) {
                customerRepository.requestMailVerification()
                mailVerificationState.value = MailVerificationState.PENDING
                customerRepository.customerCache.mailVerificationRequested.value = true
            }
        verificationAction.onError = { onMailVerificationError(it) }
        verificationAction.launch(viewModelScope, withDialog = true)
    }

    private fun onMailVerificationError(throwable: Throwable?) {
        val error = throwable?.let { ErrorParser.parseError(it) }
        AppLogger.debug("Error handling mail verification because of: $error")

        // The one error code listed gets its own message. Every other code, and an error that is
        // null or cannot be parsed, gets the generic message.
        val errorMessageRes = when (error?.errorCode) {
            "023" -> R.string.profile_mail_verification_error_message_bfp
            else -> R.string.profile_mail_verification_error_message
        }

        errorDialog.value =
            DialogState.ErrorDialogState(
                messageRes = errorMessageRes,
                primaryButton = DialogButton(labelRes = R.string.dialog_positive, action = ProfileEvent.ResetErrorState)
            )
    }

    private fun updatePayPalAccount() {
        val updateAction =
            createActionWithProgress(state = isLoading) {
                val payPalAuthorizationStatus = paymentAccountRepository.getPayPalAuthorizationStatus()
                // The authorization URL is opened only for a PENDING status. Any other status
                // shows the generic error dialog.
                if (payPalAuthorizationStatus.status == PayPalAuthorizationStatus.PENDING) {
                    val link = payPalAuthorizationStatus.url
                    // With no current activity, error() throws an IllegalStateException. Because
                    // that is not an HttpException, onPayPalUpdateError takes its logging branch.
                    urlLauncher.openLink(
                        urlLauncher.activityProvider.currentActivity() ?: error("Activity is null"),
                        link,
                        false,
                        event = UnknownLinkEvent(
                            resources.getString(R.string.profile_payment_info_renew_paypal_tracking_description),
                            listOf(link)
                        )
                    )
                } else {
                    errorDialog.value =
                        DialogState.ErrorDialogState(
                            titleRes = R.string.error_dialog_header,
                            messageRes = R.string.error_dialog_message,
                            primaryButton =
                                DialogButton(
                                    labelRes = R.string.dialog_positive,
                                    action = ProfileEvent.ResetErrorState
                                ),
                        )
                }
            }
        updateAction.onError = { onPayPalUpdateError(it) }
        updateAction.launch(viewModelScope, withDialog = true)
    }

    private fun onClickCommunicationSettings(url: String?, link: Link, context: Context) {
        viewModelScope.launch {
            // Also catches the IllegalStateException from checkNotNull when the URL is null, so
            // that case shows the retry dialog as well.
            runCatching {
                    linkHelper.launchLinkInCustomTab(
                        link,
                        context,
                        event =
                            UnknownLinkEvent(
                                trackText = communicationSettingsDescription,
                                sessionKeys = listOf(checkNotNull(url))
                            )
                    )
                }
                .onFailure { throwable ->
                    errorDialog.value =
                        DialogState.ErrorDialogState(
                            primaryButton =
                                DialogButton(
                                    action = ProfileEvent.ClickCommunicationSettings(context = context)
                                ),
                            secondaryButton = DialogButton(action = ProfileEvent.ResetErrorState)
                        )
                    // The retry button sends ClickCommunicationSettings again with the same
                    // context.
                    AppLogger.warn(throwable, "Opening external link $url failed!")
                }
        }
    }

    fun openLink(link: Link, context: Context) {
        val openAction =
            createActionWithProgress(state = isLoading) {
                linkHelper.launchLinkInCustomTab(link, context, event = null)
            }
        openAction.launch(viewModelScope, withDialog = true)
    }

    private companion object {
        const val defaultValue = 0
    }
}

/*
 * Builds the profile screen's state and handles its user actions. Customer, selected-contract and
 * payment-account data feed several derived states: contact data, the payment card, the
 * mail-verification hint, communication-settings availability and progress. uiState merges these
 * into one ProfileUiState. fetchData loads the data, and onProfileEvent routes each ProfileEvent
 * to navigation, a background action or a dialog. Background actions share isLoading and
 * errorDialog, and an error dialog takes precedence over the loading state until ResetErrorState
 * clears it. One-off contact actions are published through contactAction for the screen to handle.
 */
package de.talvovio.meincongstar.features.profile

import android.content.Context
import android.content.res.Resources
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.domain.MailVerificationState
import de.talvovio.meincongstar.core.domain.BankAccountLockedReason
import de.talvovio.meincongstar.core.domain.PayPalAuthorizationStatus
import de.talvovio.meincongstar.core.domain.PaymentType
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.models.customer.CustomerRepository
import de.talvovio.meincongstar.core.models.paymentaccount.PaymentAccountRepository
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.core.ui.components.fairtheme.notification.NotificationBarController
import de.talvovio.meincongstar.core.util.ForegroundActivityProvider
import de.talvovio.meincongstar.core.util.combineStates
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
import obfuscated.DialogButton
import obfuscated.ErrorParser
import obfuscated.FeatureFlags
import javax.inject.Inject as Inject2
import obfuscated.Link
import obfuscated.MailVerificationHint
import obfuscated.PaymentDescription
import obfuscated.PaymentInformationCardUiState
import obfuscated.ProfileContactDataUiState
import obfuscated.ProfileUiState
import obfuscated.UnknownLinkEvent
import obfuscated.UrlLauncher
import obfuscated.buildTrackingBundle
import obfuscated.paymentType
import retrofit2.HttpException

/**
 * Every coroutine this view model starts runs in viewModelScope, so each action is tied to this
 * view model's lifetime.
 */
class ProfileViewModel
@Inject2
constructor(
    val customerRepository: CustomerRepository,
    private val urlLauncher: UrlLauncher,
    private val linkHelper: LinkHelper,
    val navController: NavController,
    val notificationHandler: NotificationBarController,
    private val paymentAccountRepository: PaymentAccountRepository,
    private val selectedContractRepository: SelectedContractRepository,
    val savedStateHandle: SavedStateHandle,
    private val resources: Resources,
    private val foregroundActivityProvider: ForegroundActivityProvider,
) : BaseViewModel() {

    // Read once at construction and reused as the event name when the communication settings link
    // is tracked.
    private val communicationSettingsDescription =
        resources.getString(R.string.profile_communication_settings_description)
    // Single pending action for the screen. onContactTalvovioConsumed resets it to None so the
    // same action is not handled twice.
    val contactAction = MutableStateFlow<ContactAction>(ContactAction.None)
    // Shared source for the contact data, the contact lock flag and the payment card's account
    // owner.
    private val customerFlow = customerRepository.customerState
    // Set only by fetchData outside the legacy profile. In the legacy profile it stays null, so
    // paymentInfoState stays null too.
    private val paymentAccountState = MutableStateFlow<ChangeRequest?>(null)
    // Payment card state built from the payment information and the customer. It is null until
    // payment information has been loaded.
    private val paymentInfoState =
        combineStates(paymentAccountState, customerFlow) { paymentInfo, customer ->
            if (paymentInfo == null)
                null
            else {
                val paymentType = paymentInfo.paymentType()
                val bankAccount = paymentInfo.bankAccount
                val paypal = paymentInfo.payPalAccount

                // Every branch that matches gives true, so their order does not change the result.
                // A PayPal account is clickable even when it is not updatable. Payment type NONE
                // with an unlocked bank account and no updatable PayPal account is not clickable.
                val isCardClickable =
                    when {
                        paymentType == PaymentType.BANK_ACCOUNT -> true
                        bankAccount.isFullyLocked -> true
                        paymentType == PaymentType.PAYPAL -> true
                        paypal?.updatable == true -> true
                        else -> false
                    }
                // Here the order matters. A locked bank account or an updatable PayPal account
                // shows the info icon even when the type is NONE or PAYPAL, which would otherwise
                // give no icon. Any other case, such as an unlocked BANK_ACCOUNT, gets the edit
                // icon.
                val titleIcon =
                    when {
                        bankAccount.isFullyLocked -> R.drawable.fair_info_circle
                        paypal?.updatable == true -> R.drawable.fair_info_circle
                        paymentType == PaymentType.NONE || paymentType == PaymentType.PAYPAL -> null
                        else -> R.drawable.ic_fair_edit
                    }

                // Built for every payment type, so onChangePaymentAccountClick can read the lock
                // state without a null check. The owner name is null while no customer is loaded.
                val bankAccountState =
                    BankAccountDataState(
                        accountOwner = customer?.fullName(),
                        redactedIban = bankAccount.iban,
                        mandateId = bankAccount.mandate,
                        bic = bankAccount.bic,
                        locked = bankAccount.isFullyLocked,
                        lockedMessage = bankAccount.message,
                        lockedReason = bankAccount.lockedReason
                    )

                // Null when there is no PayPal account. An updatable of null counts as no renewal
                // needed.
                val payPalAccountState =
                    paymentInfo.payPalAccount?.let {
                        PaymentDescription(
                            email = it.payer,
                            renewRequired = it.updatable == true
                        )
                    }

                // The payment type is passed on so onChangePaymentAccountClick can choose between
                // the PayPal renewal and the bank account change.
                PaymentInformationCardUiState(
                    paymentType = paymentType,
                    cardClickable = isCardClickable,
                    titleIcon = titleIcon,
                    bankAccountDataState = bankAccountState,
                    payPalAccountDataState = payPalAccountState
                )
            }
        }
    // True only when a customer is loaded and its flag is true. No customer counts as unlocked.
    private val contactDataLocked = customerFlow.mapState { customer -> customer?.contactDataLocked == true }

    // Seeded once from the cached customer and not tied to customerFlow after that. It only
    // changes after the customer is loaded in fetchData or when a verification request succeeds.
    private val mailVerificationState = MutableStateFlow(customerFlow.value?.mailVerificationState)
    // Null without a customer, so the contact section has nothing to show before the first load.
    private val contactDataState =
        customerFlow.mapState { customer ->
            if (customer == null)
                null
            else {
                // The street line is added only when a street exists, and the postal line only
                // when a zip exists. With neither, the address is an empty string. Example: street
                // "Main St", number 5, zip 12345 and city X give "Main St 5", a line break, then
                // "12345 X".
                val address = buildString {
                    customer.address.street?.let { append("$it ${customer.address.houseNumber}\n") }
                    customer.address.zip?.let { append("${it} ${customer.address.city}") }
                }
                ProfileContactDataUiState(
                    name = customer.fullName(),
                    address = address,
                    email = customer.email,
                    mobileNumber = customer.mobile?.let { "${it.prefix} ${it.number}" },
                    landlineNumber = customer.phone?.let { "${it.prefix} ${it.number}" }
                )
            }
        }
    // Picks the hint card from the verification state. contactDataLocked only changes the result
    // for INVALID_MAIL.
    private val hintState =
        combineStates(
            contactDataLocked,
            mailVerificationState
        ) { contactDataLocked, mailVerificationState ->
            when (mailVerificationState) {
                null, MailVerificationState.VERIFIED -> {
                    null
                }

                MailVerificationState.NECESSARY ->
                    MailVerificationHint(
                        title = R.string.profile_mail_verification_necessary_title,
                        description = R.string.profile_mail_verification_necessary_description,
                        buttonLabel = R.string.profile_mail_verification_necessary_button_text,
                        clickEvent = ProfileEvent.ClickStartEmailVerification
                    )

                // With locked contact data, the button sends ContactTalvovio, which onProfileEvent
                // turns into a contact link, instead of starting verification again.
                MailVerificationState.INVALID_MAIL ->
                    if (contactDataLocked) {
                        MailVerificationHint(
                            title = R.string.profile_mail_verification_invalid_mail_title,
                            description =
                                R.string.profile_mail_verification_customer_locked_description,
                            buttonLabel = R.string.talvovio_contact_button,
                            clickEvent = ProfileEvent.ContactTalvovio,
                            buttonIcon = R.drawable.fair_external_link,
                            isExternalLink = true
                        )
                    } else {
                        MailVerificationHint(
                            title = R.string.profile_mail_verification_invalid_mail_title,
                            description = R.string.profile_mail_verification_invalid_mail_description,
                            buttonLabel = R.string.profile_mail_verification_invalid_mail_button_text,
                            clickEvent = ProfileEvent.ClickStartEmailVerification
                        )
                    }

                // No button and no click event: the card only reports the sent mail.
                // startEmailVerification sets this state after a successful request.
                MailVerificationState.PENDING ->
                    MailVerificationHint(
                        title = R.string.profile_mail_verification_sent_title,
                        description = R.string.profile_mail_verification_sent_description,
                        buttonLabel = null,
                        clickEvent = null
                    )

                else -> null
            }
        }
    private val selectedContract = selectedContractRepository.getSelectedContractFlow()
    // Null when no contract is selected or the contract has no settings link.
    private val communicationLink = selectedContract.mapState { it?.links?.kekSettings }
    // Settings are offered only when the link has a URL and the feature flag is on. Example: a
    // link whose URL is null hides them even with the flag on.
    private val showCommunicationSettings = communicationLink.mapState {
        it?.url != null && FeatureFlags.isCommunicationSettingsEnabled()
    }

    // Shared by every progress action in this class: fetchData, startEmailVerification,
    // updatePayPalAccount and openLink.
    private val isLoading = MutableStateFlow(false)
    // Non-null while an error dialog is shown. Its buttons send ProfileEvents that retry, cancel
    // or clear it.
    val errorDialog = MutableStateFlow<DialogState.ErrorDialogState?>(null)
    // An error dialog wins over loading, and without either the dialog is hidden. Loading with no
    // error gives ContentState, while loading with an error shows the error.
    private val progressState =
        combineStates(isLoading, errorDialog) { loading, dialogState ->
            dialogState ?: if (loading) DialogState.ContentState() else DialogState.DialogHidden
        }

    // The single state the screen renders. It is rebuilt from the five inputs, and only contact
    // data, payment info and hint can be null.
    val uiState =
        combineStates(
            contactDataState,
            paymentInfoState,
            progressState,
            showCommunicationSettings,
            hintState,
        ) { contact, paymentInfo, progress, showCommunicationSettings, hint ->
            ProfileUiState(
                contactData = contact,
                progressState = progress,
                paymentInformation = paymentInfo,
                hint = hint,
                communicationSettingsAvailable = showCommunicationSettings
            )
        }

    // One-off actions for the screen. ShowErrorToast defaults to the "change not allowed" text.
    sealed class ContactAction {
        data class ShowErrorToast(val textResId: Int = R.string.change_contact_data_not_allowed) :
            ContactAction()

        data class ContactTalvovio(val link: Link) : ContactAction()

        data object None : ContactAction()
    }

    // Clears the previous error, then loads the contract and customer in parallel, plus payment
    // information outside the legacy profile. coroutineScope waits for every started load, so a
    // failure in any of them fails the whole action.
    fun fetchData() {
        errorDialog.value = null
        val fetchAction =
            createActionWithProgress(isLoading) {
                coroutineScope {
                    val fetchContractJob = async {
                        selectedContractRepository.getContract(3600)
                    }
                    val fetchCustomerJob = async {
                        // The verification state is copied only after the customer load returns,
                        // because mailVerificationState does not follow customerFlow by itself.
                        customerRepository.loadCustomer(0)
                        mailVerificationState.value = customerFlow.value?.mailVerificationState
                    }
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
        // Retry calls fetchData again, which also clears this dialog. Cancel leaves the screen.
        fetchAction.onError = {
            errorDialog.value =
                DialogState.ErrorDialogState(
                    positiveButton = DialogButton(onClick = ProfileEvent.RetryFetchData),
                    negativeButton = DialogButton(onClick = ProfileEvent.CancelFetchData)
                )
        }
        fetchAction.launchIn(viewModelScope)
    }

    fun onChangeContactDataClick() {
        // Locked contact data blocks the change and asks the screen to show a toast instead of
        // opening the code request.
        if (contactDataLocked.value) {
            contactAction.value = ContactAction.ShowErrorToast()
        } else {
            // Both tracking views share these session keys and append the code request step or the
            // code entry step.
            val sessionKeys = listOf("profil", "kundendaten-aendern")
            val tags =
                buildTrackingBundle(
                    confirmStartView =
                        Tracking.ViewEvent(sessionKeys + "bestaetigungscode-anfordern"),
                    confirmFinishView =
                        Tracking.ViewEvent(sessionKeys + "bestaetigungscode-eingeben"),
                    "profile",
                    null
                )
            // The change goes through the one-time-code bottom sheet, which receives the tracking
            // bundle.
            navController.navigateToPath("otp_bottom_sheet", tags)
        }
    }

    // Generic error dialog whose single button sends ResetErrorState, which clears it.
    private fun showErrorDialog() {
        errorDialog.value =
            DialogState.ErrorDialogState(
                title = R.string.error_dialog_header,
                text = R.string.error_dialog_message,
                positiveButton =
                    DialogButton(
                        text = R.string.dialog_positive,
                        onClick = ProfileEvent.ResetErrorState
                    )
            )
    }

    /** A PayPal deep link with a result other than success or error: the generic error dialog. */
    fun onUnknownPayPalResult() = showErrorDialog()

    // Publishes the link for the screen to open. The screen then calls onContactTalvovioConsumed.
    fun onContactTalvovioClick(link: Link) {
        contactAction.value = ContactAction.ContactTalvovio(link)
    }

    fun onContactTalvovioConsumed() {
        contactAction.value = ContactAction.None
    }

    // Central dispatcher for the screen's events, including the events attached to the dialog and
    // hint buttons in this class.
    fun onProfileEvent(event: ProfileEvent) {
        when (event) {
            ProfileEvent.ClickStartEmailVerification -> startEmailVerification()
            ProfileEvent.ContactTalvovio ->
                onContactTalvovioClick(Link(url = resources.getString(R.string.contact_url, "app-Kontaktdaten")))
            ProfileEvent.ClickChangePaymentAccount -> onChangePaymentAccountClick()
            ProfileEvent.ResetErrorState -> errorDialog.value = null
            // Cancelling the failed load leaves the screen rather than showing it without data.
            ProfileEvent.CancelFetchData -> navController.popBackStack()
            ProfileEvent.ClickChangeContactData -> onChangeContactDataClick()
            ProfileEvent.ClickPassword -> navController.navigateToPath("change_password")
            ProfileEvent.ClickLegiPin -> navController.navigateToPath("legi_pin")
            ProfileEvent.None -> Unit
            ProfileEvent.RetryFetchData -> fetchData()
            is ProfileEvent.ClickCommunicationSettings -> {
                // Does nothing when the selected contract has no settings link.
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

    // For HTTP errors, the server's error text is shown when it can be parsed, otherwise the
    // generic message. The positive button runs the payment account change again. Other errors are
    // logged and get the generic dialog.
    private fun onPayPalUpdateError(throwable: Throwable) {
        if (throwable is HttpException) {
            val errorJson = ErrorParser.parse(throwable)
            val message = errorJson?.errorText ?: resources.getString(R.string.error_dialog_message)
            errorDialog.value =
                DialogState.ErrorDialogState(
                    title = R.string.error_dialog_header,
                    message = message,
                    positiveButton =
                        DialogButton(onClick = ProfileEvent.ClickChangePaymentAccount),
                    negativeButton = DialogButton(onClick = ProfileEvent.ResetErrorState)
                )
        } else {
            AppLogger.error(throwable, "unexpected error while updating paypal account")
            showErrorDialog()
        }
    }

    // PENDING and the repository's mailVerificationRequested flag are set only after the request
    // returns without throwing. A failed request keeps the old hint and goes to
    // onMailVerificationError.
    private fun startEmailVerification() {
        val verificationAction =
            createActionWithProgress(isLoading) {
                customerRepository.requestMailVerification()
                mailVerificationState.value = MailVerificationState.PENDING
                customerRepository.mailVerificationRequested.value = true
            }
        verificationAction.onError = { onMailVerificationError(it) }
        verificationAction.launchIn(viewModelScope)
    }

    private fun onMailVerificationError(throwable: Throwable?) {
        // A null throwable skips parsing, so error is null and the general message is used.
        val error = throwable?.let { ErrorParser.parse(it) }
        AppLogger.debug("Error handling mail verification because of: $error")

        // One specific server error code gets its own message. Any other code, or an error that
        // could not be parsed, gets the general message.
        val errorMessageRes = when (error?.errorCode) {
            "023" -> R.string.profile_mail_verification_error_message_bfp
            else -> R.string.profile_mail_verification_error_message
        }

        errorDialog.value =
            DialogState.ErrorDialogState(
                text = errorMessageRes,
                positiveButton = DialogButton(text = R.string.dialog_positive, onClick = ProfileEvent.ResetErrorState)
            )
    }

    // A bank account being changed opens the pending screen, a locked one shows why it can't be
    // changed; PayPal renews its authorisation, a bank account (or none yet) opens the change.
    private fun onChangePaymentAccountClick() {
        // Nothing happens before payment information is loaded, which is always the case in the
        // legacy profile.
        val paymentInformation = paymentInfoState.value ?: return
        val bankAccount = paymentInformation.bankAccountDataState
        when {
            // A changing account is checked before the lock flag, so it opens the pending screen
            // even when it is also locked.
            bankAccount.lockedReason == BankAccountLockedReason.CURRENTLY_CHANGING -> navController.navigateToPath("bank_account_pending")
            bankAccount.locked == true -> errorDialog.value =
                DialogState.ErrorDialogState(
                    title = R.string.profile_payment_info_title,
                    message = bankAccount.lockedMessage,
                    positiveButton = DialogButton(text = R.string.dialog_positive, onClick = ProfileEvent.ResetErrorState)
                )
            // Reached only for a bank account that is neither changing nor locked. Any type other
            // than PAYPAL, including NONE, opens the bank account change.
            paymentInformation.paymentType == PaymentType.PAYPAL -> updatePayPalAccount()
            else -> navController.navigateToPath("change_bank_account")
        }
    }

    // Only a PENDING status carries a redirect the user can follow. Any other status shows the
    // generic error dialog without calling onPayPalUpdateError.
    private fun updatePayPalAccount() {
        val updateAction =
            createActionWithProgress(isLoading) {
                val payPalAuthorizationStatus = paymentAccountRepository.getPayPalAuthorizationStatus()
                if (payPalAuthorizationStatus.status == PayPalAuthorizationStatus.PENDING) {
                    val link = payPalAuthorizationStatus.redirectUri
                    // Needs a foreground activity. Without one, error() throws
                    // IllegalStateException, which is not an HttpException, so onPayPalUpdateError
                    // logs it and shows the generic dialog.
                    urlLauncher.launch(
                        foregroundActivityProvider.getCurrentActivity() ?: error("Activity is null"),
                        link,
                        UnknownLinkEvent(
                            resources.getString(R.string.profile_payment_info_renew_paypal_tracking_description),
                            listOf(link)
                        )
                    )
                } else {
                    errorDialog.value =
                        DialogState.ErrorDialogState(
                            title = R.string.error_dialog_header,
                            text = R.string.error_dialog_message,
                            positiveButton =
                                DialogButton(
                                    text = R.string.dialog_positive,
                                    onClick = ProfileEvent.ResetErrorState
                                ),
                        )
                }
            }
        updateAction.onError = { onPayPalUpdateError(it) }
        updateAction.launchIn(viewModelScope)
    }

    // Runs without isLoading, so no progress is shown. A null url makes checkNotNull throw inside
    // runCatching, which ends in the same retry dialog as a failed launch.
    private fun onClickCommunicationSettings(url: String?, link: Link, context: Context) {
        viewModelScope.launch {
            runCatching {
                    linkHelper.launchLinkInCustomTab(
                        link,
                        context,
                        trackingEvent =
                            UnknownLinkEvent(
                                linkEventName = communicationSettingsDescription,
                                trackingParams = listOf(checkNotNull(url))
                            )
                    )
                }
                .onFailure { throwable ->
                    errorDialog.value =
                        DialogState.ErrorDialogState(
                            positiveButton =
                                DialogButton(
                                    onClick = ProfileEvent.ClickCommunicationSettings(context = context)
                                ),
                            negativeButton = DialogButton(onClick = ProfileEvent.ResetErrorState)
                        )
                    // Logged after the dialog is set. The positive button re-sends
                    // ClickCommunicationSettings with the same context, and that event reads the
                    // link again.
                    AppLogger.warn(throwable, "Opening external link $url failed!")
                }
        }
    }

    // Opens the link in a custom tab while isLoading drives the progress state. No tracking event
    // is sent.
    fun openLink(link: Link, context: Context) {
        val openAction =
            createActionWithProgress(isLoading) {
                linkHelper.launchLinkInCustomTab(link, context, trackingEvent = null)
            }
        openAction.launchIn(viewModelScope)
    }

    private companion object {
        const val defaultValue = 0
    }
}

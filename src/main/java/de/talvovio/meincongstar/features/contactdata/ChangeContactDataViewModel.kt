/*
 * Backs a form for changing a customer's street, house number, zip, city, land line, mobile number
 * and email. Each field is kept in the SavedStateHandle, checked by its own rules, and overwritten
 * from the customer whenever customerRepository emits one. On Done the values are trimmed and
 * validated, and the phone numbers are split into area code and number. A change request is then
 * built with only the parts that differ from the stored customer. A changed address without a
 * picked one is checked first: it is either saved at once or the user is sent to a selection
 * screen whose pick comes back through AddressSelection. Progress is counted in progressCount,
 * dialogs live in errorDialog, and uiState merges all of this for the screen.
 */
package de.talvovio.meincongstar.features.contactdata

import android.content.res.Resources
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.google.i18n.phonenumbers.PhoneNumberUtil
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.domain.MailVerificationState
import de.talvovio.meincongstar.core.models.contracts.ContractSummariesRepository
import de.talvovio.meincongstar.core.models.customer.CustomerRepository
import de.talvovio.meincongstar.core.models.helpandservice.ServiceHotlineInfoRepository
import de.talvovio.meincongstar.core.network.StandardErrorResponse
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.shared.tracking.TrackingEventType
import de.talvovio.meincongstar.core.ui.components.fairtheme.notification.NotificationBarController as NotificationHandler
import de.talvovio.meincongstar.core.util.DerivedStateFlow
import de.talvovio.meincongstar.core.util.MutableDelegateStateFlow
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.core.util.createProgressTracker
import de.talvovio.meincongstar.core.util.getMutableStateFlow
import de.talvovio.meincongstar.core.util.mapState
import de.talvovio.meincongstar.core.util.observe
import de.talvovio.meincongstar.features.contactdata.addresscheck.AddressCheckRepository
import de.talvovio.meincongstar.features.contactdata.addresscheck.data.ValidatedAddressDto
import de.talvovio.meincongstar.features.contactdata.data.ChangeContactDataRequest
import de.talvovio.meincongstar.features.contactdata.data.PhoneNumberDto
import de.talvovio.penny.R
import de.talvovio.meincongstar.core.models.customer.Customer as ContactData
import de.talvovio.meincongstar.core.models.customer.Customer.Phone as PhoneNumber
import de.talvovio.meincongstar.features.addresscheck.AddressToCheck as Address
import de.talvovio.validation.ValidatedField as FormField
import de.talvovio.validation.ValidatedStateFlow as Field2
import de.talvovio.validation.Validator as FormValidator
import de.talvovio.validation.isTrueWithResource as requiredField
import de.talvovio.validation.isTrueWithResource as ruleWithMessage
import de.talvovio.validation.rules.ValidationRules
import de.talvovio.validation.validate as validatedBy
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import obfuscated.AddressData
import obfuscated.AddressResult
import de.talvovio.libs.navigation.ResultReceiver
import obfuscated.AddressFormState
import obfuscated.ContactDataUiState
import obfuscated.FieldState
import obfuscated.ErrorParser
import javax.inject.Inject as Inject2
import obfuscated.AppDispatchers
import obfuscated.AppLogger
import obfuscated.BaseViewModel
import obfuscated.ContactDataModel
import obfuscated.DialogProvider
import obfuscated.FormState
import obfuscated.NavRequest2
import obfuscated.NotBlankRule
import obfuscated.RequireOneRule
import obfuscated.ResetEvent
import obfuscated.StoreRatingPrompt
import obfuscated.ViewEventTracker

/**
 * savedStateHandle, contractsRepo and serviceHotlineInfoRepository are not kept as properties;
 * they are only read while the properties below are initialised.
 */
class ChangeContactDataViewModel @Inject2 constructor(
    savedStateHandle: SavedStateHandle,
    private val resources: Resources,
    private val customerRepository: CustomerRepository,
    private val changeContactDataRepository: ContactDataModel,
    private val addressCheckRepository: AddressCheckRepository,
    private val viewAndEventTracking: Tracking,
    private val dialogProvider: DialogProvider,
    private val navController: NavController,
    private val notificationHandler: NotificationHandler,
    contractsRepo: ContractSummariesRepository,
    serviceHotlineInfoRepository: ServiceHotlineInfoRepository,
) : BaseViewModel() {

    /**
     * The init block overwrites this value with the stored street each time customerState emits a
     * non-null customer.
     */
    private val streetField = savedStateHandle.getMutableStateFlow("street", "").validatedBy(
        requiredField(NotBlankRule(), R.string.change_contact_data_invalid_street)
    )

    /**
     * A house number made only of spaces fails the not-blank rule, the same as an empty one.
     */
    private val houseNumberField = savedStateHandle.getMutableStateFlow("house number", "").validatedBy(
        requiredField(NotBlankRule(), R.string.change_contact_data_invalid_house_number)
    )

    /**
     * A blank zip fails this rule as well, since it holds no five digits; "12345" passes.
     */
    private val zipCodeField = savedStateHandle.getMutableStateFlow("zip code", "").validatedBy(
        ruleWithMessage(ValidationRules.matches("""\d{5}"""), R.string.change_contact_data_invalid_zip),
    )

    /**
     * Same not-blank rule as street and house number, with its own message.
     */
    private val cityField = savedStateHandle.getMutableStateFlow("city", "").validatedBy(
        requiredField(NotBlankRule(), R.string.change_contact_data_invalid_city),
    )

    // Shared by the land line and the mobile field: at least one of both has to be filled in
    private val requireOneNumberRule = RequireOneRule()

    /**
     * A blank value passes both predicates, so an empty land line only fails through
     * requireOneNumberRule when the mobile is empty too. "030 1234" passes; "30 1234" fails the
     * area-code rule; "030-1234" fails the digits-and-spaces rule.
     */
    private val landLineField =
        savedStateHandle.getMutableStateFlow("land line number", "").validatedBy(
            ruleWithMessage(requireOneNumberRule, R.string.change_contact_data_must_provide_one_number),
            requiredField(ValidationRules.predicate { value: String ->
                value.isBlank() || value.startsWith("0")
            }, R.string.change_contact_data_area_code_must_start_with_0),
            requiredField(ValidationRules.predicate { value: String ->
                value.all { it.isDigit() || it == ' ' }
            }, R.string.change_contact_data_landline_phone_number_invalid)
        )

    /**
     * Unlike the land line there is no digits-only rule here. "0171 123" passes; "030 123" passes
     * the first predicate but fails the "01" one.
     */
    private val mobileField = savedStateHandle.getMutableStateFlow("mobile number", "").validatedBy(
        ruleWithMessage(requireOneNumberRule, R.string.change_contact_data_must_provide_one_number),
        requiredField(ValidationRules.predicate { value: String ->
            value.isBlank() || value.startsWith("0")
        }, R.string.change_contact_data_area_code_must_start_with_0),
        requiredField(ValidationRules.predicate { value: String ->
            value.isBlank() || value.startsWith("01")
        }, R.string.change_contact_data_mobile_phone_number_invalid)
    )

    private val emailField =
        savedStateHandle.getMutableStateFlow("email", "").validatedBy(
            ruleWithMessage(ValidationRules.matches("""^\S+@\S+\.\S{2,}+$"""), R.string.change_contact_data_invalid_email)
        )

    /**
     * Resolved once here and used in saveContactDataWithAddress, where the message is picked by
     * which field failed parsing.
     */
    private val landLineInvalidMessage = resources.getString(R.string.change_contact_data_landline_phone_number_invalid)
    private val mobileInvalidMessage = resources.getString(R.string.change_contact_data_mobile_phone_number_invalid)

    /**
     * Stays null until customerRepository emits. While it is null, Done does nothing inside the
     * launched task, and Up pops without checking for changes.
     */
    private val customerState = MutableStateFlow<ContactData?>(null)
    private val customerNameState = customerState.mapState(CustomerNameState)

    /**
     * Passed to every createProgressTracker call here; progressState turns it into the progress
     * part of uiState.
     */
    private val progressCount = MutableStateFlow(0)

    /**
     * Kept under the "errorDialog" key so a shown dialog outlives process death. It holds either
     * the save-failure dialog or the discard-changes dialog, and null means no dialog.
     */
    private val errorDialog: MutableDelegateStateFlow<ErrorDialog?> =
        savedStateHandle.getMutableStateFlow("errorDialog", null)

    /**
     * The progress message is wrapped in a flow that is never written to, so it only supplies the
     * resolved string to combineStates.
     */
    private val progressState = combineStates(
        progressCount,
        MutableStateFlow(resources.getString(R.string.change_contact_data_progress_dialog_message)),
        errorDialog,
    ) { count, message, dialog ->
        progressState(count, message, dialog)
    }

    /**
     * All seven fields are registered, phone and email as well as the address. validateAll on Done
     * covers all of them, and showError puts server or parse errors on a single one.
     */
    private val addressValidator = FormValidator(resources).apply {
        addFields(
            streetField, houseNumberField,
            zipCodeField,
            cityField,
            landLineField, mobileField,
            emailField
        )
    }

    /**
     * These use the default isFinal = false, unlike the phone and email states built inside
     * uiState.
     */
    private val streetState = streetField.toFieldState()
    private val houseNumberState = houseNumberField.toFieldState()
    private val zipCodeState = zipCodeField.toFieldState()
    private val cityState = cityField.toFieldState()
    /**
     * isExpandedInitially is true as soon as any of the four address fields has an error. For
     * example, an empty zip after a failed Done gives zipCodeValidation non-null, so the address
     * section is shown expanded.
     */
    private val addressState = combineStates(
        streetState, houseNumberState, zipCodeState, cityState,
        streetField.error, houseNumberField.error, zipCodeField.error, cityField.error,
    ) { street, houseNumber, zipCode, city, streetValidation, houseNumberValidation, zipCodeValidation, cityValidation ->
        AddressFormState(
            street = street,
            houseNumber = houseNumber,
            zipCode = zipCode,
            city = city,
            isExpandedInitially = listOf(
                streetValidation,
                houseNumberValidation,
                zipCodeValidation,
                cityValidation
            ).any {
                it != null
            }
        )
    }

    /**
     * The relocation info box comes from the hotline info and the contract summaries. The land
     * line, mobile and email states are built here with isFinal = true.
     */
    val uiState: DerivedStateFlow<ContactDataUiState> =
        combineStates(
            progressState,
            customerNameState,
            combineStates(
                serviceHotlineInfoRepository.serviceHotlineInfo(),
                contractsRepo.contractSummaries,
            ) { hotlineInfo, contractSummaries ->
                relocationInfoBoxState(hotlineInfo, contractSummaries)
            },
            addressState,
            landLineField.toFieldState(isFinal = true),
            mobileField.toFieldState(isFinal = true),
            emailField.toFieldState(isFinal = true),
        ) { progress, customerName, relocationInfoBox, address, landLine, mobile, email ->
            ContactDataUiState(progress, customerName, relocationInfoBox, address, landLine, mobile, email)
        }

    /**
     * Set by AddressSelection to the address picked on the check screen. While it is non-null,
     * Done uses it instead of the typed address fields and skips the address check. A ResetEvent
     * sets it back to null.
     */
    var validatedAddress: AddressData? = null

    /** Confirmation code passed in the screen arguments, sent along with the change request */
    private val confirmationCode: String? = savedStateHandle
        .get<String>("argument change contact data confirmation code")

    /**
     * The rule has to know both phone fields so that either one being filled satisfies the other.
     */
    init {
        requireOneNumberRule.observeFields(landLineField, mobileField)

        // Fields are filled before customerState is set, so once customerState turns non-null the
        // fields already hold that customer's values. A null emission only clears customerState.
        customerRepository.customerState.observe(viewModelScope) { contactData ->
            if (contactData != null) {
                streetField.update(contactData.address.street.orEmpty())
                houseNumberField.update(contactData.address.houseNumber.orEmpty())
                zipCodeField.update(contactData.address.zip.orEmpty())
                cityField.update(contactData.address.city.orEmpty())
                landLineField.update(formatPhoneNumber(contactData.phone))
                mobileField.update(formatPhoneNumber(contactData.mobile))
                emailField.update(contactData.email.orEmpty())
                // A stored mail that is already marked invalid gets its error on the email field
                // straight away, before the user presses Done.
                if (contactData.mailVerificationState == MailVerificationState.INVALID_MAIL) {
                    addressValidator.showError(
                        resources.getString(R.string.change_contact_data_invalid_email),
                        emailField
                    )
                }
            }
            customerState.value = contactData
        }
    }

    /**
     * Joins the prefix and number with one space, each trimmed. Prefix "030" and number "123456"
     * give "030 123456"; a null phone gives "". The outer trim drops the gap left by a blank part,
     * so prefix "" and number "123" give "123".
     */
    private fun formatPhoneNumber(phoneNumber: PhoneNumber?): String =
        listOfNotNull(phoneNumber?.prefix, phoneNumber?.number)
            .joinToString(" ") { it.trim() }
            .trim()

    /**
     * Runs the parse on AppDispatchers.IO. An InvalidPhoneNumberException is rethrown as it is;
     * any other exception is logged and wrapped with this field, so createFormState's callers
     * always learn which field failed.
     */
    private suspend fun parseAreaCodeAndNumber(field: Field2<String>): Pair<String, String> {
        val value = field.value
        return try {
            withContext(AppDispatchers.IO) {
                // A blank input gives an empty pair, which equals PhoneNumberDto("", ""). That DTO
                // is what a missing stored number maps to, so an empty field next to no stored
                // number counts as unchanged. A number typed as area code and number is kept as
                // typed, any other is split by libphonenumber.
                parseAreaCodeAndNumber(value, field)
            }
        } catch (exception: InvalidPhoneNumberException) {
            AppLogger.error(exception, "Got an exception when trying to parse a phone number with phone util")
            throw exception
        } catch (exception: Exception) {
            AppLogger.error(exception, "Got an exception when trying to parse a phone number with phone util")
            throw InvalidPhoneNumberException(field)
        }
    }

    /**
     * addressChanged is the checkAddress flag from Done: it is true only when no address was
     * picked on the selection screen. So a picked address is saved without a second check.
     */
    private suspend fun checkAddressAndSaveContactData(form: FormState, contactData: ContactData, addressChanged: Boolean) {
        val changeRequest = form.buildChangeRequest(contactData)

        // With nothing changed, the screen closes and no request is sent.
        if (!changeRequest.containsChanges()) {
            navController.popBackStack()
            return
        }

        if (changeRequest.address != null && addressChanged) {

            val userEnteredAddress = Address(form.street, form.houseNumber, form.zip, form.city)

            // If the check throws, the typed address stands in as the mapped one. That path still
            // saves directly, but with the unchanged form, whose address stays unvalidated.
            var addressCheckFailed = false
            val (inputMappedAddress, alternatives) = try {
                addressCheckRepository.checkAddress(userEnteredAddress)
            } catch (e: Exception) {
                AppLogger.warn(
                    e,
                    "Error checking entered address; allowing user to proceed, but leaving the address marked as unvalidated"
                )
                addressCheckFailed = true
                // Continue with the address as it was entered
                userEnteredAddress to emptyList()
            }

            // inputMappedAddress is non-null either when the service mapped the address or when
            // the check failed. isAddressValidated is set to true only in the first case.
            if (inputMappedAddress != null) {

                // The service mapped the entered address, so the contact data is saved directly.
                val checkedForm = if (addressCheckFailed) form else FormState(
                    street = form.street,
                    houseNumber = form.houseNumber,
                    zip = form.zip,
                    city = form.city,
                    isAddressValidated = true,
                    landLineAreaCode = form.landLineAreaCode,
                    landLineNumber = form.landLineNumber,
                    mobileAreaCode = form.mobileAreaCode,
                    mobileNumber = form.mobileNumber,
                    email = form.email,
                )
                // The request is rebuilt from checkedForm so that the address DTO carries the
                // validated flag.
                saveContactData(checkedForm.buildChangeRequest(contactData))
                return

            } else {

                // The selection screen gets the typed address, the proposed alternatives and its
                // tracking view event. Nothing is saved on this path until AddressSelection
                // delivers a pick.
                val screenArguments = Bundle().apply {
                    putParcelable("argument_original_address", userEnteredAddress)
                    putParcelableArrayList("argument_proposed_addresses", ArrayList(alternatives))
                    putParcelable(
                        "argument_tracking_view_event",
                        Tracking.ViewEvent(listOf("profil", "adressueberpruefung"))
                    )
                }

                // The top back-stack entry is moved to ON_PAUSE before the selection screen is
                // pushed. If the stack is empty or the entry has no lifecycle owner, this step is
                // skipped.
                navController.getCurrentBackStack().lastOrNull()?.lifecycleOwner?.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                // AddressSelection is passed as the receiver of the selection screen's result.
                navController.navigate(
                    NavRequest2(
                        ChangeContactDataViewModel::class,
                        null,
                        screenArguments,
                        "select_address",
                        AddressSelection,
                    )
                )

            }

        } else {
            // Reached when the address is unchanged or was already picked; the request is sent as
            // built.
            saveContactData(changeRequest)
            return
        }
    }

    private fun FormState.buildChangeRequest(contactData: ContactData): ChangeContactDataRequest {
        // Both addresses take this form's isAddressValidated, so the flag alone never makes the
        // address count as changed; only street, house number, zip or city can.
        val oldUserAddress = AddressData(
            contactData.address.street.orEmpty(),
            contactData.address.houseNumber.orEmpty(),
            contactData.address.zip.orEmpty(),
            contactData.address.city.orEmpty(),
            isAddressValidated
        )
        val newUserAddress = AddressData(
            street,
            houseNumber,
            zip,
            city,
            isAddressValidated
        )

        val customersOldMail = contactData.email.orEmpty()

        // A missing stored phone maps to ("", ""), the same pair a blank field parses to, so
        // leaving it empty counts as no change.
        val oldLandlinePhone = contactData.phone?.let {
            PhoneNumberDto(it.prefix.orEmpty(), it.number.orEmpty())
        } ?: PhoneNumberDto("", "")

        val candidateNewLandlinePhone = PhoneNumberDto(landLineAreaCode, landLineNumber)

        val oldMobilePhone = contactData.mobile?.let {
            PhoneNumberDto(it.prefix.orEmpty(), it.number.orEmpty())
        } ?: PhoneNumberDto("", "")

        val candidateNewMobilePhone = PhoneNumberDto(mobileAreaCode, mobileNumber)

        // The address is sent only when one of its four text parts differs.
        val address = if (newUserAddress == oldUserAddress) null else {
            // Only send the address if it differs from the stored one.
            ValidatedAddressDto(
                street,
                houseNumber,
                zip,
                city,
                isAddressValidated
            )
        }

        // null means unchanged, so the request leaves that number out.
        val newLandlinePhone = candidateNewLandlinePhone.takeIf { it != oldLandlinePhone }
        val newMobilePhone = candidateNewMobilePhone.takeIf { it != oldMobilePhone }
        val newMail = email.takeIf { it != customersOldMail }

        return ChangeContactDataRequest(
            address = address,
            landlineNumber = newLandlinePhone,
            mobileNumber = newMobilePhone,
            email = newMail,
            token = confirmationCode
        )
    }

    /**
     * Guards again against an empty request for callers that reach here without the check in
     * checkAddressAndSaveContactData.
     */
    private suspend fun saveContactData(request: ChangeContactDataRequest) {
        if (!request.containsChanges()) {
            navController.popBackStack()
            return
        }

        // On success the order is: update, store-rating prompt, tracking event, then a reload that
        // closes the screen.
        try {
            changeContactDataRepository.updateContactData(request)
            dialogProvider.activateDialog(StoreRatingPrompt.PlayStoreRating)
            viewAndEventTracking.trackEvent(
                "my_data_event_change_customer_data",
                TrackingEventType.Transaction,
                "kundendaten_aendern_erfolgreich",
                emptyMap(),
            )

            fetchUpdatedCustomerFromServer()
        } catch (e: Exception) {
            AppLogger.warn(e, "Could not update contact data!")
            // If parsing gives no StandardErrorResponse, errorCode is null and the generic failure
            // dialog below is shown.
            val errorResponse: StandardErrorResponse? = ErrorParser.parse(e)
            val errorCode = errorResponse?.errorCode
            val errorString = errorResponse?.errorText
            // For "585" with a null error text, neither a field error nor a dialog is shown.
            when (errorCode) {
                // Email gets validated by server in some cases (throw error 585)
                "585" -> {
                    if (errorString != null) {
                        addressValidator.showError(errorString, emailField)
                    }
                }

                else -> {
                    // Without server text the plain failure string is shown; with text, it is
                    // inserted into the change_contact_data_failed_400 string.
                    val message = when (errorString) {
                        null -> resources.getString(R.string.change_contact_data_failed)
                        else -> resources.getString(
                            R.string.change_contact_data_failed_400,
                            errorString
                        )
                    }
                    val errorText = ErrorDialog(
                        titleResId = R.string.error_dialog_header,
                        message = message,
                        confirmTextResId = R.string.dialog_positive,
                        confirmEvent = ChangeContactDataAction.DismissErrorDialogAction
                    )
                    // Store the error in the persistent state so that it survives the activity being killed and recreated.
                    errorDialog.dispatchOnMainThread(errorText)
                }
            }
        }
    }

    /**
     * Typing events only update their field. Every event then also passes through the second when
     * below.
     */
    fun onEvent(event: ChangeContactDataAction) {
        when (event) {
            is ChangeContactDataAction.ChangeStreetAction -> streetField.update(event.value)
            is ChangeContactDataAction.ChangeHouseNumberAction -> houseNumberField.update(event.value)
            is ChangeContactDataAction.ChangeZipCodeAction -> zipCodeField.update(event.value)
            is ChangeContactDataAction.ChangeCityAction -> cityField.update(event.value)
            is ChangeContactDataAction.ChangeLandlinePhoneNumberAction -> landLineField.update(event.value)
            is ChangeContactDataAction.ChangeMobilePhoneNumberAction -> mobileField.update(event.value)
            is ChangeContactDataAction.ChangeEmailAddressAction -> emailField.update(event.value)
            // All fields are trimmed first so that validation and change detection see trimmed
            // values; for example " 12345 " becomes "12345" and passes the zip rule.
            ChangeContactDataAction.TapDoneButtonAction -> {
                streetField.update(streetField.value.trim())
                houseNumberField.update(houseNumberField.value.trim())
                zipCodeField.update(zipCodeField.value.trim())
                cityField.update(cityField.value.trim())
                landLineField.update(landLineField.value.trim())
                mobileField.update(mobileField.value.trim())
                emailField.update(emailField.value.trim())

                // When validation fails, nothing is launched.
                if (addressValidator.validateAll()) {
                    // A picked address takes priority over the typed fields. The typed ones start
                    // as not validated.
                    val address = validatedAddress ?: AddressData(
                        streetField.value,
                        houseNumberField.value,
                        zipCodeField.value,
                        cityField.value,
                        false
                    )
                    // Only an address that has not been validated yet gets checked
                    val checkAddress = validatedAddress == null
                    // The save runs as a progress-tracked task on viewModelScope; any exception
                    // that escapes it is only logged.
                    createProgressTracker(progressCount, saveContactDataWithAddress(address, checkAddress))
                        .apply { onError = { AppLogger.warn(it, "Could not save contact data!") } }
                        .launchIn(viewModelScope, false)
                }
            }

            is ChangeContactDataAction.TapHotlineButtonAction -> {
                // Hands a tel: link with the hotline number to ViewEventTracker.openLink.
                ViewEventTracker.openLink(event.context, "tel:${event.phoneNumber}", null)
            }

            // With a known customer, unsaved changes are checked first; without one the screen
            // just closes.
            ChangeContactDataAction.NavigateUpAction -> {
                customerState.value?.let {
                    navigateUpOrWarnUser(it)
                } ?: navController.popBackStack()
            }

            ChangeContactDataAction.ForceNavigateUpAction -> {
                navController.popBackStack()
            }

            // Hides whichever dialog is shown, failure or discard.
            ChangeContactDataAction.DismissErrorDialogAction -> {
                errorDialog.dispatchOnMainThread(null)
            }

            ChangeContactDataAction.UpdateCustomerDataAction -> {
                fetchUpdatedCustomerFromServer()
            }

            else -> Unit
        }

        // Clearing the picked address means the next Done checks the typed address again.
        when (event) {
            is ResetEvent -> validatedAddress = null
            else -> Unit
        }
    }

    /**
     * Reloads the customer, then closes the screen. On failure it still closes the screen, so
     * after a successful save the screen is left either way.
     */
    private fun fetchUpdatedCustomerFromServer() {
        createProgressTracker(progressCount) {
                customerRepository.loadCustomer(0)
                navController.popBackStack()
            }
            .apply { onError = { navController.popBackStack() } }
            .launchIn(viewModelScope, false)
    }

    /**
     * Builds the same request a save would and asks whether it contains changes. A phone number
     * that cannot be parsed counts as a change. The discard dialog confirms with
     * ForceNavigateUpAction and cancels with DismissErrorDialogAction.
     */
    private fun navigateUpOrWarnUser(contactData: ContactData) {
        viewModelScope.launch {
            val hasChanges = try {
                val address = validatedAddress ?: AddressData(
                    streetField.value,
                    houseNumberField.value,
                    zipCodeField.value,
                    cityField.value,
                    false
                )
                createFormState(address).buildChangeRequest(contactData).containsChanges()
            } catch (e: InvalidPhoneNumberException) {
                true
            }
            if (hasChanges) {
                errorDialog.dispatchOnMainThread(
                    ErrorDialog(
                        titleResId = R.string.change_contact_data_discard_changes_title,
                        message = resources.getString(R.string.change_contact_data_discard_changes_message),
                        confirmTextResId = R.string.dialog_positive,
                        confirmEvent = ChangeContactDataAction.ForceNavigateUpAction,
                        cancelTextResId = R.string.dialog_negative,
                        cancelEvent = ChangeContactDataAction.DismissErrorDialogAction,
                    )
                )
            } else {
                navController.popBackStack()
            }
        }
    }

    /**
     * Pairs the raw value with the error's toString as the message; a null error gives a null
     * message.
     */
    private fun Field2<String>.toFieldState(isFinal: Boolean = false) =
        combineStates(source, error) { value: String, validationState ->
                FieldState(
                    value = value,
                    message = validationState?.toString(),
                    isFinal = isFinal,
                )
            }

    /**
     * The land line is parsed before the mobile, so if both are bad the exception names the land
     * line. The email is taken as it is.
     */
    private suspend fun createFormState(addressData: AddressData): FormState {
        val (areaCodeLandline, landLinePhoneNumber) = parseAreaCodeAndNumber(landLineField)
        val (areaCodeMobile, mobilePhoneNumber) = parseAreaCodeAndNumber(mobileField)

        return FormState(
            street = addressData.street,
            houseNumber = addressData.houseNumber,
            zip = addressData.zip,
            city = addressData.city,
            isAddressValidated = addressData.isValidated,
            landLineAreaCode = areaCodeLandline,
            landLineNumber = landLinePhoneNumber,
            mobileAreaCode = areaCodeMobile,
            mobileNumber = mobilePhoneNumber,
            email = emailField.value,
        )
    }

    /**
     * Returns the task body for createProgressTracker. With no customer loaded it does nothing. A
     * phone parse failure shows the land line or mobile message on the field that failed, instead
     * of failing the task.
     */
    private fun saveContactDataWithAddress(
        addressData: AddressData,
        checkAddress: Boolean,
    ): suspend () -> Unit = {
        customerState.value?.let {
            try {
                val formState = createFormState(addressData)
                checkAddressAndSaveContactData(formState, it, checkAddress)
            } catch (e: InvalidPhoneNumberException) {
                val message = if (e.field == landLineField) landLineInvalidMessage else mobileInvalidMessage
                addressValidator.showError(message, e.field)
            }
        }
    }

    /**
     * Parcelable so it can live in the SavedStateHandle. The confirm and cancel actions are
     * ParcelableAction so they survive with it. A null cancelTextResId gives a dialog with a
     * confirm button only.
     */
    data class ErrorDialog(
        val titleResId: Int,
        val message: String,
        val confirmTextResId: Int,
        val confirmEvent: ChangeContactDataAction.ParcelableAction,
        val cancelTextResId: Int? = null,
        val cancelEvent: ChangeContactDataAction.ParcelableAction? = null,
    ) : Parcelable {
        override fun describeContents(): Int = 0

        /**
         * The write order must match createFromParcel exactly. The nullable cancelTextResId is
         * written as a 0/1 flag followed by the value only when the flag is 1.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(titleResId)
            dest.writeString(message)
            dest.writeInt(confirmTextResId)
            dest.writeParcelable(confirmEvent, flags)
            if (cancelTextResId == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(cancelTextResId)
            }
            dest.writeParcelable(cancelEvent, flags)
        }

        companion object {
            @Suppress("unused")
            @JvmField
            val CREATOR: Parcelable.Creator<ErrorDialog> = object : Parcelable.Creator<ErrorDialog> {
                // Reads in the same order as writeToParcel. message and confirmEvent are asserted
                // non-null; cancelEvent may be null.
                override fun createFromParcel(parcelable: Parcel): ErrorDialog = ErrorDialog(
                    parcelable.readInt(),
                    parcelable.readString()!!,
                    parcelable.readInt(),
                    parcelable.readParcelable(ErrorDialog::class.java.classLoader)!!,
                    if (parcelable.readInt() == 0) null else parcelable.readInt(),
                    parcelable.readParcelable(ErrorDialog::class.java.classLoader),
                )

                // Required by Parcelable.Creator for typed arrays; every slot starts as null.
                override fun newArray(size: Int): Array<ErrorDialog?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Carries the failing field so callers can put the error on it; as a data class, two instances
     * are equal when their fields are equal.
     */
    data class InvalidPhoneNumberException(val field: FormField<String>) :
        IllegalArgumentException("Invalid phone number made it through our syntax check and couldn't be parsed by libphonenumber")

    /**
     * The address picked on the address check screen replaces the typed one and is saved without a
     * second check; closing the screen without a pick leaves the form as it is.
     */
    object AddressSelection : ResultReceiver<AddressResult, ChangeContactDataViewModel> {
        /**
         * Returns the single instance when it is deserialized, so there is never a second copy.
         */
        private fun readResolve(): Any = AddressSelection

        /**
         * Stores the pick and replays Done, which trims, validates and saves. Since
         * validatedAddress is now set, that save skips the address check.
         */
        override fun deliverResult(result: AddressResult, viewModel: ChangeContactDataViewModel) {
            result.address?.let {
                viewModel.validatedAddress = it
                viewModel.onEvent(ChangeContactDataAction.TapDoneButtonAction)
            }
        }
    }

    companion object
}

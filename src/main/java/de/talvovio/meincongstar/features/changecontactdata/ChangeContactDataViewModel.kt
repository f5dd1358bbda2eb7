/*
 * Backs a form for editing a customer's postal address, land-line and mobile numbers and email.
 * Each input is a validated field restored from the SavedStateHandle. fetchData loads the customer
 * and fills those fields. submit validates all fields and then passes a ContactData to
 * updateContactData. That method diffs the input against the loaded customer and may run an
 * address check, which can ask the screen to pick a proposal; it then saves only the changed
 * parts. A successful save reloads the customer before the single-shot events send the screen
 * back, and saving is true while a check, save or reload runs.
 */
package de.talvovio.meincongstar.features.changecontactdata

import android.app.Activity
import android.content.res.Resources
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import de.talvovio.injection.ViewModelInject
import androidx.lifecycle.MutableLiveData
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.livedata.filterNotNull
import de.talvovio.livedata.map
import de.talvovio.livedata.observeOnce
import de.talvovio.meincongstar.features.addresscheck.AddressCheckModel
import de.talvovio.meincongstar.features.addresscheck.AddressToCheck
import de.talvovio.meincongstar.features.addresscheck.mars.AddressProposal
import de.talvovio.meincongstar.features.addresscheck.mars.ValidatedAddress
import de.talvovio.meincongstar.features.changecontactdata.mars.ChangeContactDataRequest
import de.talvovio.meincongstar.features.changecontactdata.mars.PhoneNumber
import de.talvovio.meincongstar.features.main.CustomerModel
import de.talvovio.meincongstar.shared.database.Customer
import de.talvovio.meincongstar.shared.database.Phone
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.tracking.ViewAndEventTracking
import de.talvovio.meincongstar.core.ui.validation.InputValidationError
import de.talvovio.meincongstar.shared.util.CustomerNameFormatter
import de.talvovio.penny.R
import de.talvovio.validation.Validator
import de.talvovio.validation.rules.ValidationRules
import de.talvovio.validation.rules.WhitespaceRule
import de.talvovio.validation.setExtraValidation
import de.talvovio.validation.validate
import de.talvovio.validation.withError
import de.talvovio.validation.withMessage
import de.talvovio.validation.withResource
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import timber.log.Timber

class ChangeContactDataViewModel @ViewModelInject constructor(
    savedStateHandle: SavedStateHandle,
    private val resources: Resources,
    private val customerModel: CustomerModel,
    private val changeContactDataModel: ChangeContactDataModel,
    private val addressCheckModel: AddressCheckModel,
    private val viewAndEventTracking: ViewAndEventTracking
) : ViewModel() {

    /**
     * Each field reads and writes a SavedStateHandle key, so typed values survive process
     * recreation; renaming a key loses the restored input for that field.
     */
    val street =
        savedStateHandle.getLiveData("street", "")
            .validate(
                ValidationRules.notEmpty()
                    .withError(R.string.change_contact_data_invalid_street)
            )

    val houseNumber =
        savedStateHandle.getLiveData("house number", "")
            .validate(
                ValidationRules.notEmpty()
                    .withError(R.string.change_contact_data_invalid_house_number)
            )

    /**
     * Five digits such as "12345" pass; "1234" fails.
     */
    val zip = savedStateHandle.getLiveData("zip code", "")
        .validate(
            ValidationRules.matches("\\d{5}")
                .withResource(R.string.change_contact_data_invalid_zip)
        )

    val city = savedStateHandle.getLiveData("city", "")
        .validate(
            ValidationRules.notEmpty()
                .withError(R.string.change_contact_data_invalid_city)
        )

    /**
     * One instance is shared by all four phone fields and is made to observe them in init.
     */
    private val whitespaceRule = WhitespaceRule()

    /**
     * Each RequiredRule instance is attached to one phone's area code and number fields, and init
     * makes it observe both, so its outcome for one field can depend on the other field of the
     * pair.
     */
    private val landLineRequired = RequiredRule()
    private val mobileRequired = RequiredRule()

    /**
     * The empty alternative in the last pattern lets a blank area code pass that rule and leaves
     * blanks to the rules before it; a code such as "030" also passes.
     */
    val landLineAreaCode =
        savedStateHandle.getLiveData("land line area code", "")
            .validate(
                whitespaceRule.withMessage(" "),
                landLineRequired.withResource(R.string.change_contact_data_area_code_empty),
                ValidationRules.digitsOnly(maxLength = 6)
                    .withResource(R.string.change_contact_data_area_code_digits_only),
                ValidationRules.matches("^$|0\\d*")
                    .withResource(R.string.change_contact_data_area_code_must_start_with_0)
            )

    /**
     * Same chain as the land-line area code without the leading-zero pattern, with up to 15
     * digits.
     */
    val landLineLineNumber =
        savedStateHandle.getLiveData("land line number", "")
            .validate(
                whitespaceRule.withMessage(" "),
                landLineRequired.withResource(R.string.change_contact_data_phone_number_empty),
                ValidationRules.digitsOnly(maxLength = 15)
                    .withResource(R.string.change_contact_data_phone_number_digits_only)
            )

    val mobileAreaCode =
        savedStateHandle.getLiveData("mobile area code", "")
            .validate(
                whitespaceRule.withMessage(" "),
                mobileRequired.withResource(R.string.change_contact_data_area_code_empty),
                ValidationRules.digitsOnly(maxLength = 6)
                    .withResource(R.string.change_contact_data_area_code_digits_only),
                ValidationRules.matches("^$|0\\d*")
                    .withResource(R.string.change_contact_data_area_code_must_start_with_0)
            )

    /**
     * Unlike the other three phone fields, the shared whitespace rule here carries a string
     * resource as its message instead of a single space.
     */
    val mobileLineNumber =
        savedStateHandle.getLiveData("mobile number", "")
            .validate(
                whitespaceRule.withResource(R.string.change_contact_data_must_provide_one_number),
                mobileRequired.withResource(R.string.change_contact_data_phone_number_empty),
                ValidationRules.digitsOnly(maxLength = 8)
                    .withResource(R.string.change_contact_data_phone_number_digits_only)
            )

    val email =
        savedStateHandle.getLiveData("email", "")
            .validate(
                ValidationRules.matches("^\\S+@\\S+\\.\\S{2,}+$")
                    .withResource(R.string.change_contact_data_invalid_email)
            )

    /**
     * Null until gotCustomer receives a customer, then that customer's email, or an empty string
     * when it has none.
     */
    var currentEmail: String? = null
        private set

    val showEmailRepetition =
        email.source.map { currentEmail != null && it != currentEmail }

    /**
     * Must equal email, and the condition given to setExtraValidation is true only while
     * showEmailRepetition is.
     */
    val emailRepetition =
        savedStateHandle.getLiveData("email repetition", "")
            .validate(
                ValidationRules.sameAs(email)
                    .withResource(R.string.change_contact_data_invalid_email_repetition)
            ).also { it.setExtraValidation { showEmailRepetition.value == true } }

    /**
     * Null until fetchData delivers a customer; updateContactData waits for it to become non-null.
     */
    private val customerData = MutableLiveData<Customer?>(null)

    val customerName = customerData.map { customer ->
        CustomerNameFormatter.format(resources, customer)
    }

    val saving = MutableLiveData(false)

    val progressMessage = MutableLiveData(R.string.change_contact_data_progress_dialog_message)

    private val disposables = CompositeSubscription()

    /**
     * Declared after every field it registers, because Kotlin initialises properties in
     * declaration order and an earlier position would hand it uninitialised fields.
     */
    private val validator: Validator = Validator(resources).apply {
        addFields(
            street,
            houseNumber,
            zip,
            city,
            landLineAreaCode,
            landLineLineNumber,
            mobileAreaCode,
            mobileLineNumber,
            email,
            emailRepetition
        )
    }

    /**
     * Runs after all fields and rules above exist and links each shared rule to the fields it
     * watches.
     */
    init {
        whitespaceRule.observeFields(landLineAreaCode, landLineLineNumber, mobileAreaCode, mobileLineNumber)
        landLineRequired.observeFields(landLineAreaCode, landLineLineNumber)
        mobileRequired.observeFields(mobileAreaCode, mobileLineNumber)
    }

    sealed class UiEvent {
        /**
         * result is RESULT_OK after a save and reload, and RESULT_CANCELED when the form holds no
         * changes.
         */
        data class NavigateBackToCustomerData(val result: Int) : UiEvent()
        data class SelectAddress(
            val originalAddressToCheck: AddressToCheck,
            val addressProposals: List<AddressProposal>
        ) : UiEvent()

        /**
         * message is set only when the failure is an InputValidationError; any other throwable
         * gives null.
         */
        data class ShowErrorPopUp(val message: String?) : UiEvent()

        /**
         * Sent when reloading the customer after a save fails, so the screen stays open.
         */
        object Idle : UiEvent()
    }

    val events = SingleLiveEvent<UiEvent>()

    /**
     * Diffs the form against the loaded customer, and each part of the request is null when
     * unchanged, so only edited parts are sent. Missing customer values become empty strings, so
     * an absent land line compared with two empty fields gives a null landlineNumber. Both
     * addresses carry the form's validated flag, so that flag alone never counts as a change.
     */
    private fun buildChangeRequest(
        contactData: ContactData,
        customer: Customer
    ): ChangeContactDataRequest {

        val customerAddress = ValidatedAddress(
            street = customer.street ?: "",
            houseNumber = customer.houseNumber ?: "",
            zip = customer.zip ?: "",
            city = customer.city ?: "",
            validated = contactData.isAddressValidated
        )
        val newAddress = ValidatedAddress(
            street = contactData.street,
            houseNumber = contactData.houseNumber,
            zip = contactData.zip,
            city = contactData.city,
            validated = contactData.isAddressValidated
        )

        val customerEmail = customer.email ?: ""

        val customerLandLine = customer.landLinePhone

        val customerLandLineNumber =
            if (customerLandLine == null) PhoneNumber("", "")
            else PhoneNumber(customerLandLine.areaCode, customerLandLine.lineNumber)

        val newLandLineNumber = PhoneNumber(
            areaCode = contactData.landLineAreaCode,
            cli = contactData.landLineLineNumber
        )

        val customerMobileLine = customer.mobilePhone

        val customerMobileLineNumber =
            if (customerMobileLine == null) PhoneNumber("", "")
            else PhoneNumber(customerMobileLine.areaCode, customerMobileLine.lineNumber)

        val newMobileNumber = PhoneNumber(
            areaCode = contactData.mobileAreaCode,
            cli = contactData.mobileLineNumber
        )

        return ChangeContactDataRequest(
            address = if (newAddress == customerAddress) null else newAddress,
            landlineNumber = if (newLandLineNumber == customerLandLineNumber) null else newLandLineNumber,
            mobileNumber = if (newMobileNumber == customerMobileLineNumber) null else newMobileNumber,
            email = if (contactData.emailAddress == customerEmail) null else contactData.emailAddress
        )
    }

    /**
     * Updates all fields on the form.
     */
    private fun gotCustomer(customer: Customer?) {
        // A null customer leaves the fields untouched and only clears customerData.
        if (customer != null) {
            street.update(customer.street ?: "")
            houseNumber.update(customer.houseNumber ?: "")
            zip.update(customer.zip ?: "")
            city.update(customer.city ?: "")

            val landLine: Phone? = customer.landLinePhone
            landLineAreaCode.update(landLine?.areaCode ?: "")
            landLineLineNumber.update(landLine?.lineNumber ?: "")

            val mobile: Phone? = customer.mobilePhone
            mobileAreaCode.update(mobile?.areaCode ?: "")
            mobileLineNumber.update(mobile?.lineNumber ?: "")

            // currentEmail and email get the same value here, so showEmailRepetition starts out
            // false.
            currentEmail = customer.email ?: ""
            email.update(customer.email ?: "")
        }

        customerData.value = customer
    }

    /**
     * Ends a successful save and reload by clearing saving and returning RESULT_OK.
     */
    private fun cancelNavigation() {
        saving.value = false
        events.value = UiEvent.NavigateBackToCustomerData(Activity.RESULT_OK)
    }

    private fun onRefreshFailed() {
        saving.value = false
        events.value = UiEvent.Idle
    }

    /**
     * Only requests with changes reach the model. The save runs on the io scheduler and reports on
     * the main thread, and toCompletable drops any emitted item, so only completion or error
     * matters.
     */
    private fun saveContactData(request: ChangeContactDataRequest) {
        saving.value = true
        if (request.containsChanges()) {
            changeContactDataModel.save(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .toCompletable()
                .subscribe(::updateSuccess, ::updateFailure)
        } else {
            // With no changes, nothing is sent and the screen returns with RESULT_CANCELED.
            saving.value = false
            events.value = UiEvent.NavigateBackToCustomerData(Activity.RESULT_CANCELED)
        }
    }

    /**
     * Logs the failure, tracks the save tap as unsuccessful and clears saving before the pop-up is
     * shown.
     */
    private fun updateFailure(throwable: Throwable) {
        Timber.e(throwable, "Could not update contact data!")
        viewAndEventTracking.track(LegacyTrackedEvents.TAP_SAVE_USER_DATA_DETAILS, false)
        saving.value = false
        events.value =
            UiEvent.ShowErrorPopUp((throwable as? InputValidationError)?.message)
    }

    /**
     * A successful save triggers a reload, and navigation back happens only after that reload,
     * through cancelNavigation.
     */
    private fun updateSuccess() {
        viewAndEventTracking.track(LegacyTrackedEvents.TAP_SAVE_USER_DATA_DETAILS, true)
        refreshCustomerData()
    }

    /**
     * Builds a change contact data request and saves it. A changed address is checked first
     * if [checkAddress] is set.
     */
    fun updateContactData(contactData: ContactData, checkAddress: Boolean) {
        // Waits for a non-null customer before building the request, so a call made before
        // fetchData delivers is deferred.
        customerData.filterNotNull().observeOnce {
            val request = buildChangeRequest(contactData, it)
            if (request.containsChanges()) {
                // The address check runs only when the address actually changed and the caller
                // asked for it.
                if (request.address != null && checkAddress) {
                    val addressToCheck = AddressToCheck(contactData)
                    saving.value = true
                    // saving is cleared when the callback arrives. No validated address and no
                    // error hand the proposals to the screen for a choice. A validated address or
                    // an error both fall through to saving the request as built.
                    addressCheckModel.checkAddress(addressToCheck) { validatedAddress, matchingAddresses, error ->
                        saving.value = false
                        if (validatedAddress == null && error == null) {
                            events.value =
                                UiEvent.SelectAddress(addressToCheck, matchingAddresses)
                        } else {
                            saveContactData(request)
                        }
                    }
                } else {
                    saveContactData(request)
                }
            } else {
                // no changes to be done
                events.value = UiEvent.NavigateBackToCustomerData(Activity.RESULT_CANCELED)
            }
        }
    }

    /**
     * Rebuilds ContactData around the address the user picked, keeping the current phone and email
     * fields, and passes false so the picked address is not checked again.
     */
    fun updateWithValidatedAddress(validatedAddress: ValidatedAddress) {
        updateContactData(buildContactData(validatedAddress), false)
    }

    /**
     * Reloads the customer and navigates back once that is done.
     */
    fun refreshCustomerData() {
        // Reloads regardless of cached age; success navigates back with RESULT_OK, and failure
        // clears saving and sends Idle.
        saving.value = true
        customerModel.loadCustomerWithMaxAge(0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ cancelNavigation() }, { onRefreshFailed() })
    }

    fun submit() {
        // Nothing happens unless every registered field passes. The typed address is marked not
        // validated, and the address check is requested.
        if (validator.validateAll()) {
            updateContactData(
                buildContactData(
                    ValidatedAddress(
                        street = street.value,
                        houseNumber = houseNumber.value,
                        zip = zip.value,
                        city = city.value,
                        validated = false
                    )
                ), true
            )
        }
    }

    /**
     * Takes the current phone and email field values, with the validated flag copied from the
     * given address.
     */
    fun buildContactData(validatedAddress: ValidatedAddress) =
        ContactData(
            validatedAddress,
            validatedAddress.validated,
            landLineAreaCode.value,
            landLineLineNumber.value,
            mobileAreaCode.value,
            mobileLineNumber.value,
            email.value
        )

    /**
     * Fetches the current customer and applies it to the form.
     */
    fun fetchData() {
        // Every emission refills the form through gotCustomer and replaces anything typed; errors
        // are only logged.
        val subscription = customerModel.getCustomerObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::gotCustomer, { throwable ->
                Timber.e(throwable, "Get customer data from customerModel failed")
            })

        // Kept so onCleared can cancel the subscription.
        disposables.add(subscription)
    }

    /**
     * Clears the fetch subscription when the ViewModel is destroyed.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    companion object
}

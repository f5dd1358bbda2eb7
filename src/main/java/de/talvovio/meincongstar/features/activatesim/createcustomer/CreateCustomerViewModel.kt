/*
 * Holds the input state of a form for personal and address data, with each field as LiveData
 * backed by the SavedStateHandle and marked with Saripaar rules and an @Order position. The screen
 * fills the fields and then calls finishCustomerDataInput, which validates them, tracks the tap
 * and runs an address check. The result comes back as a NextAction on a SingleLiveEvent: either
 * address proposals to choose from, or a move straight on to login creation. Picking a proposal
 * leads to applyValidatedAddress, which emits the same navigation with the chosen address.
 */
package de.talvovio.meincongstar.features.activatesim.createcustomer

import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.mobsandgeeks.saripaar.annotation.CheckedWithErrorView
import com.mobsandgeeks.saripaar.annotation.Length
import com.mobsandgeeks.saripaar.annotation.NotEmpty
import com.mobsandgeeks.saripaar.annotation.Order
import com.mobsandgeeks.saripaar.annotation.Pattern
import com.tsongkha.spinnerdatepicker.DatePicker
import de.talvovio.injection.ViewModelInject
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.meincongstar.features.activatesim.CreateCustomerData
import de.talvovio.meincongstar.features.activatesim.POSCardProductInfo
import de.talvovio.meincongstar.features.addresscheck.AddressCheckModel
import de.talvovio.meincongstar.features.addresscheck.mars.AddressProposal
import de.talvovio.meincongstar.features.addresscheck.mars.ValidatedAddress
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.features.main.mars.MSISDN
import de.talvovio.meincongstar.features.main.mars.Salutation
import de.talvovio.meincongstar.shared.network.Address
import de.talvovio.meincongstar.shared.tracking.TrackedEvent
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.tracking.ViewAndEventTracking
import de.talvovio.meincongstar.shared.ui.validation.MinAge
import de.talvovio.meincongstar.shared.ui.validation.ValidationController
import de.talvovio.penny.R
import org.threeten.bp.LocalDate

class CreateCustomerViewModel @ViewModelInject constructor(
        activity: BaseActivity,
        private val addressCheckModel: AddressCheckModel,
        private val viewAndEventTracking: ViewAndEventTracking,
        savedStateHandle: SavedStateHandle
) : ViewModel() {

    enum class NextActionType {
        SHOW_DATE_PICKER,
        NAVIGATE_TO_CREATE_LOGIN,
        CHECK_ADDRESS
    }

    /**
     * Each emission fills only what its type needs: CHECK_ADDRESS carries originalAddress and
     * addressProposals, NAVIGATE_TO_CREATE_LOGIN carries productInfo and createCustomerData, and
     * SHOW_DATE_PICKER carries nothing.
     */
    data class NextAction(
            val type: NextActionType,
            val productInfo: POSCardProductInfo? = null,
            val originalAddress: Address? = null,
            val addressProposals: List<AddressProposal>? = null,
            val createCustomerData: CreateCustomerData? = null
    )

    /**
     * Each of these four reads uses !!, so creating the view model without any one of these
     * saved-state keys throws a NullPointerException.
     */
    private val msisdn = savedStateHandle.get<MSISDN>("EXTRA_ADD_POS_MSISDN")!!
    private val puk = savedStateHandle.get<String>("EXTRA_ADD_POS_PUK")!!
    private val productId = savedStateHandle.get<String>("EXTRA_ADD_POS_PRODUCT_ID")!!
    private val productInfo = savedStateHandle.get<POSCardProductInfo>("EXTRA_PRODUCT_INFO")!!

    /**
     * Starts at -1 until setSalutation stores an enum ordinal.
     */
    @Order(1)
    @CheckedWithErrorView(errorViewId = R.id.create_customer_salutation_error, messageResId = R.string.create_customer_salutation_error)
    val salutation: MutableLiveData<Int> = savedStateHandle.getLiveData("salutation", -1)

    /**
     * The pattern allows two to forty characters from its set, and the Length rule repeats those
     * bounds with its own message.
     */
    @Pattern(messageResId = R.string.create_customer_name_invalid, regex = "^[a-zA-Z\u00c0-\u00d6\u00d8-\u00f6\u00f8-\u00ff .\\-]{2,40}$")
    @Length(messageResId = R.string.create_customer_name_length_invalid, min = 2, max = 40)
    @Order(2)
    val firstName: MutableLiveData<String> = savedStateHandle.getLiveData("firstName", "")

    @Pattern(messageResId = R.string.create_customer_name_invalid, regex = "^[a-zA-Z\u00c0-\u00d6\u00d8-\u00f6\u00f8-\u00ff .\\-]{2,40}$")
    @Length(messageResId = R.string.create_customer_name_length_invalid, min = 2, max = 40)
    @Order(3)
    val lastName: MutableLiveData<String> = savedStateHandle.getLiveData("lastName", "")

    /**
     * Nullable with no default, so it stays null until onDateSet runs.
     */
    @NotEmpty(messageResId = R.string.create_customer_birthday_invalid)
    @MinAge(messageResId = R.string.create_customer_birthday_too_young, value = 16L)
    @Order(4)
    val birthday: MutableLiveData<LocalDate?> = savedStateHandle.getLiveData("birthday")

    /**
     * The first character must be a letter or digit, and at most 49 more may follow, which keeps
     * the pattern within the 50-character Length limit.
     */
    @Length(messageResId = R.string.create_customer_street_to_short, min = 1, max = 50)
    @Pattern(messageResId = R.string.create_customer_street_invalid_character, regex = "^[a-zA-Z\\d\u00c0-\u00d6\u00d8-\u00f6\u00f8-\u00ff]([\\dA-Za-z\u00c0-\u00d6\u00d8-\u00f6\u00f8-\u00ff .-]){0,49}$")
    @Order(5)
    val street: MutableLiveData<String> = savedStateHandle.getLiveData("street", "")

    /**
     * Must start with a digit from 1 to 9, so 12a passes while 0 and a1 fail, and at most nine
     * more characters may follow.
     */
    @Length(messageResId = R.string.create_customer_house_number_to_short, min = 1, max = 10)
    @Pattern(messageResId = R.string.create_customer_house_number_invalid_character, regex = "^[1-9][0-9a-zA-Z /-]{0,9}$")
    @Order(6)
    val houseNum: MutableLiveData<String> = savedStateHandle.getLiveData("houseNum", "")

    /**
     * The pattern asks for five digits, so 10115 passes and 1011 fails, both with the same message
     * as the Length rule.
     */
    @Length(messageResId = R.string.create_customer_zip_invalid, min = 1, max = 40)
    @Pattern(messageResId = R.string.create_customer_zip_invalid, regex = "\\d{5}")
    @Order(7)
    val zip: MutableLiveData<String> = savedStateHandle.getLiveData("zip", "")

    @Length(messageResId = R.string.create_customer_city_invalid_length, min = 1, max = 40)
    @Pattern(messageResId = R.string.create_customer_city_invalid, regex = "^[a-zA-Z\u00c4\u00d6\u00dc\u00e4\u00f6\u00fc][a-zA-Z\u00c4\u00d6\u00dc\u00e4\u00f6\u00fc\u00df ,.\\-/()]{0,39}$")
    @Order(8)
    val city: MutableLiveData<String> = savedStateHandle.getLiveData("city", "")

    @Pattern(messageResId = R.string.create_customer_email_invalid, regex = "^\\S+@\\S+\\.\\S{2,}+$")
    @Length(messageResId = R.string.create_customer_email_invalid_length, max = 250)
    @Order(9)
    val email: MutableLiveData<String> = savedStateHandle.getLiveData("email", "")

    /**
     * Set to true before checkAddress and back to false as the first step of its callback,
     * whatever the outcome.
     */
    val isLoading = MutableLiveData(false)

    private val events: SingleLiveEvent<NextAction> = SingleLiveEvent()
    /**
     * Declared after every annotated field, so those fields are already initialized when this is
     * passed in.
     */
    val validationController = ValidationController(this, activity, activity)

    /**
     * Only a salutation value of 1 maps to FEMALE, and any other value, including the default -1,
     * maps to MALE. Null fields fall back to empty strings, and a null birthday falls back to
     * LocalDate.MIN.
     */
    private fun buildCustomerData(addressValidated: Boolean): CreateCustomerData {
        return CreateCustomerData(
                if (salutation.value == 1) Salutation.FEMALE else Salutation.MALE,
                firstName.value ?: "",
                lastName.value ?: "",
                birthday.value ?: LocalDate.MIN,
                street.value ?: "",
                houseNum.value ?: "",
                zip.value ?: "",
                addressValidated,
                city.value ?: "",
                email.value ?: "",
                msisdn, puk, productId = productId)
    }

    fun showDatePicker() {
        nextActions.value = NextAction(NextActionType.SHOW_DATE_PICKER)
    }

    /**
     * The four address fields are written before buildCustomerData runs, so the emitted data
     * carries the chosen address and its validated flag.
     */
    fun applyValidatedAddress(address: ValidatedAddress) {
        street.value = address.street
        houseNum.value = address.houseNumber
        zip.value = address.zip
        city.value = address.city
        nextActions.value = NextAction(
                type = NextActionType.NAVIGATE_TO_CREATE_LOGIN,
                productInfo = productInfo,
                createCustomerData = buildCustomerData(address.validated)
        )
    }

    fun finishCustomerDataInput() {
        validationController.validate()
        // Nothing is tracked, checked or emitted while any rule fails.
        if (validationController.hasValidationErrors().not()) {

            val trackedEvent: TrackedEvent = LegacyTrackedEvents.TAP_CUSTOMER_INPUT_CONTINUE
            viewAndEventTracking.trackEvent(trackedEvent)

            isLoading.value = true
            // Built with addressValidated set to false, and this same object becomes
            // originalAddress if proposals are shown.
            val data = buildCustomerData(false)
            addressCheckModel.checkAddress(data) { address, addressProposals, error ->
                isLoading.value = false
                // Without an address or error the user chooses from the proposals, otherwise continue unvalidated
                if (address == null && error == null) {
                    nextActions.value = NextAction(
                            type = NextActionType.CHECK_ADDRESS,
                            originalAddress = data,
                            addressProposals = addressProposals
                    )
                } else {
                    // The data is rebuilt from the field values at callback time, not reused from
                    // data, and it stays marked as unvalidated.
                    nextActions.value = NextAction(
                            type = NextActionType.NAVIGATE_TO_CREATE_LOGIN,
                            productInfo = productInfo,
                            createCustomerData = buildCustomerData(false)
                    )
                }
            }
        }
    }

    val nextActions: SingleLiveEvent<NextAction> get() = events

    /**
     * Adds one because the picker's month is zero-based while LocalDate months run from 1 to 12,
     * so (2000, 0, 15) becomes 2000-01-15.
     */
    fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        birthday.value = LocalDate.of(year, monthOfYear + 1, dayOfMonth)
    }

    fun setSalutation(salutation: Salutation) {
        // The stored ordinal is read back in buildCustomerData, where only 1 counts as FEMALE.
        this.salutation.value = salutation.ordinal
    }

    /**
     * Each read of this property builds a new listener. The listener opens the date picker on
     * focus only while birthday has no validation error.
     */
    val birthdayFocusListener: View.OnFocusChangeListener
        get() = View.OnFocusChangeListener { view, hasFocus ->
            if (hasFocus && validationController.getValidationError(birthday) == null) {
                showDatePicker()
            }
        }
}

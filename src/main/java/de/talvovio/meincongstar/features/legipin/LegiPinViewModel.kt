/*
 * Holds the legitimation PIN screen's state as flows. customerState drives the birth date, the
 * lock note and canEdit, and the birth date feeds the second rule of formField. loadLegiPin runs
 * fetchLegiPinAndCustomer under isLoading and turns every failure except a failed reauthentication
 * into the network error pop-up. changeLegiPin passes a PIN to applyChangedLegiPin only after it
 * meets both rules, then leaves edit mode. setEditing refuses to enter edit mode while canEdit is
 * false, and leaving it empties the field.
 */
package de.talvovio.meincongstar.features.legipin

import android.content.Context
import androidx.lifecycle.viewModelScope
import de.talvovio.meincongstar.core.models.customer.Customer
import de.talvovio.meincongstar.core.models.customer.CustomerRepository
import de.talvovio.meincongstar.core.models.oauth.ReauthenticationFailedException
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.core.util.DerivedStateFlow
import de.talvovio.meincongstar.core.util.createActionWithProgress
import de.talvovio.meincongstar.core.util.link.LinkHelper
import de.talvovio.penny.R
import de.talvovio.validation.Validator
import de.talvovio.validation.rules.ValidationRules
import de.talvovio.validation.validate
import de.talvovio.validation.withResource
import javax.inject.Inject
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import obfuscated.BaseViewModel
import obfuscated.Link

/**
 * The legitimation PIN of the customer: shows it, and while the contact data are not locked lets
 * the customer set a new one of four digits that is not the birth year.
 */
class LegiPinViewModel @Inject constructor(
    val context: Context,
    val customerRepository: CustomerRepository,
    val legiPinRepository: LegiPinRepository,
    val tracking: Tracking,
    private val linkHelper: LinkHelper,
) : BaseViewModel() {

    /**
     * setEditing(false) writes HIDE_KEYBOARD; as a StateFlow it keeps the last value, and writing
     * an equal value again emits nothing new.
     */
    enum class NextViewAction { NONE, LEGI_PIN_CHANGED, FINISH, HIDE_KEYBOARD }

    /**
     * loadLegiPin sets NETWORK_ERROR together with dialogVisible = true.
     */
    enum class ErrorPopUp { NONE, CHANGE_PIN, NETWORK_ERROR }

    /**
     * Every DerivedStateFlow below recomputes from this value; while it is null they see no
     * customer.
     */
    val customerState = MutableStateFlow<Customer?>(null)

    /** The PIN shown, or the "not set" text. */
    @JvmField
    val legiPin = MutableStateFlow<String?>(null)

    @JvmField
    val isEditing = MutableStateFlow(false)

    /**
     * The birth-year rule of formField reads this flow's current value when it validates, so it
     * checks against the birth date held at that moment.
     */
    @JvmField
    val birthDateFlow = DerivedStateFlow(listOf(customerState)) { BirthDateSelector(it[0] as Customer?) }

    /** The note on locked contact data shows while they are locked. */
    @JvmField
    val buttonVisibleFlow = DerivedStateFlow(listOf(customerState)) { ContactDataLockedSelector(it[0] as Customer?) }

    /**
     * The negation of the lock check behind buttonVisibleFlow: while the lock note shows,
     * setEditing refuses edit mode.
     */
    val canEdit = DerivedStateFlow(listOf(customerState)) { !ContactDataLockedSelector(it[0] as Customer?) }

    /** The new PIN as typed. */
    @JvmField
    val formField = MutableStateFlow("").validate(
        ValidationRules.matches("\\d{4}").withResource(R.string.legi_pin_invalid_pin),
        ValidationRules.predicate<String> { it != BirthYearFormatter(birthDateFlow.value) }
            .withResource(R.string.legi_pin_rule_birth_year),
    )

    /**
     * Registers formField so that validateAll in changeLegiPin checks both of its rules; the
     * Resources let it resolve their message ids.
     */
    val pinValidation = Validator(context.resources).also { it.addFields(formField) }

    val isLoading = MutableStateFlow(false)
    /**
     * Exposes the same flow read-only; createActionWithProgress drives isLoading while a load or a
     * change runs.
     */
    val progressCounter: StateFlow<Boolean> get() = isLoading
    val nextViewAction = MutableStateFlow(NextViewAction.NONE)
    val errorPopUp = MutableStateFlow(ErrorPopUp.NONE)
    val dialogVisible = MutableStateFlow(false)

    fun setEditing(editing: Boolean) {
        // The contact data being locked keeps the PIN as it is.
        if (editing && !canEdit.value) return
        isEditing.value = editing
        // Each call with false, including the one after a successful change, empties the field and
        // clears its error, so the next edit starts blank.
        if (!editing) {
            formField.update("")
            formField.clearError()
            nextViewAction.value = NextViewAction.HIDE_KEYBOARD
        }
    }

    fun loadLegiPin() {
        createActionWithProgress(isLoading) {
            // coroutineScope waits for any children fetchLegiPinAndCustomer starts, so a failure
            // in one of them reaches onError.
            coroutineScope { fetchLegiPinAndCustomer(this) }
        }.apply {
            // A failed reauthentication gets no pop-up here.
            onError = { e ->
                if (e !is ReauthenticationFailedException) {
                    dialogVisible.value = true
                    errorPopUp.value = ErrorPopUp.NETWORK_ERROR
                }
            }
        }.launchIn(viewModelScope)
    }

    fun changeLegiPin() {
        // Stops before any request when the PIN breaks a rule, e.g. "12a4" fails the four-digit
        // match and "1234" fails when it equals BirthYearFormatter of the birth date.
        if (!pinValidation.validateAll()) return
        // Read before the action starts, so the PIN passed on is the one just validated.
        val newPin = formField.value
        createActionWithProgress(isLoading) {
            applyChangedLegiPin(newPin)
            // Runs only if applyChangedLegiPin returned without throwing; after a failure the
            // screen stays in edit mode and the error goes to handleChangeLegiPinError.
            setEditing(false)
        }.apply {
            onError = { e -> handleChangeLegiPinError(e) }
        }.launchIn(viewModelScope)
    }

    fun openContact() {
        // The screen's name fills the format argument of the contact URL resource.
        linkHelper.openLinkInWebView(Link(url = context.getString(R.string.contact_url, "app-Legitimations-PIN")))
    }
}

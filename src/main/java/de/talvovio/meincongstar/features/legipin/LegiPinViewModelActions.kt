/*
 * Loads the legi PIN together with the customer, applies a changed PIN and turns a failed change
 * into UI state on LegiPinViewModel. Loading fills customerState and legiPin. A successful change
 * clears isLoading, tracks the event, signals LEGI_PIN_CHANGED and stores the new PIN. A failed
 * change shows either a field error or an error pop-up.
 */
package de.talvovio.meincongstar.features.legipin

import de.talvovio.meincongstar.core.models.oauth.ReauthenticationFailedException
import de.talvovio.meincongstar.shared.tracking.TrackingEventType
import de.talvovio.penny.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

import obfuscated.ErrorParser

import retrofit2.HttpException

// The customer is loaded in parallel while the legi PIN is fetched.
internal suspend fun LegiPinViewModel.fetchLegiPinAndCustomer(scope: CoroutineScope) {
    // Started first so the customer request overlaps getLegiPin; it is awaited only once the PIN
    // response has arrived.
    val fetchCustomerJob = scope.async {
        customerRepository.loadCustomer()
    }
    val response = legiPinRepository.getLegiPin()
    customerState.value = fetchCustomerJob.await()
    // A null response shows the legi_pin_not_set text in place of a PIN.
    legiPin.value = if (response == null) {
        context.getString(R.string.legi_pin_not_set)
    } else {
        response.legiPin
    }
}

internal suspend fun LegiPinViewModel.applyChangedLegiPin(newPin: String) {
    // If updateLegiPin throws, the tracking call and every state change below are skipped.
    legiPinRepository.updateLegiPin(newPin)
    isLoading.value = false
    val eventTracking = tracking
    eventTracking.trackEvent(
        "my_data_event_change_legi_pin",
        TrackingEventType.Transaction,
        "Legitimations-Pin ändern erfolgreich",
        emptyMap()
    )
    nextViewAction.value = LegiPinViewModel.NextViewAction.LEGI_PIN_CHANGED
    legiPin.value = newPin
}

internal fun LegiPinViewModel.handleChangeLegiPinError(e: Throwable) {
    val errorData = ErrorParser.parse(e)
    val errorText = errorData?.errorText
    // Reauthentication failures cause no UI reaction here. A 400 with parsed error text is shown
    // on the form field. Anything else opens the CHANGE_PIN pop-up.
    if (e !is ReauthenticationFailedException) {
        if (e is HttpException && e.code() == 400 && errorText != null) {
            pinValidation.showError(errorText, formField)
        } else {
            dialogVisible.value = true
            errorPopUp.value = LegiPinViewModel.ErrorPopUp.CHANGE_PIN
        }
    }
}

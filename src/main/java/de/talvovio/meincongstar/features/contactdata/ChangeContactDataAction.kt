package de.talvovio.meincongstar.features.contactdata

import android.content.Context
import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import obfuscated.ResetEvent

sealed class ChangeContactDataAction {

    @Parcelize
    data object ForceNavigateUp : ParcelableAction(), Parcelable

    data object TapDoneButton : ChangeContactDataAction()

    data class TapHotlineButton(
        val phoneNumber: String,
        val context: Context,
    ) : ChangeContactDataAction()

    data object NavigateUp : ChangeContactDataAction()

    /**
     * Only the address edits implement ResetEvent. Phone and email changes do not.
     */
    data class ChangeStreet(val newValue: String) : ChangeContactDataAction(), ResetEvent
    data class ChangeHouseNumber(val newValue: String) : ChangeContactDataAction(), ResetEvent
    data class ChangeZipCode(val newValue: String) : ChangeContactDataAction(), ResetEvent
    data class ChangeCity(val newValue: String) : ChangeContactDataAction(), ResetEvent
    data class ChangeMobilePhoneNumber(val newValue: String) : ChangeContactDataAction()
    data class ChangeLandlinePhoneNumber(val newValue: String) : ChangeContactDataAction()
    data class ChangeEmailAddress(val newValue: String) : ChangeContactDataAction()

    @Parcelize
    data object DismissErrorDialog : ParcelableAction(), Parcelable

    @Parcelize
    data object UpdateCustomerData : ParcelableAction(), Parcelable

    /**
     * Only argument-free actions extend this and are Parcelable. TapHotlineButton holds a Context,
     * which cannot be parcelled.
     */
    sealed class ParcelableAction : ChangeContactDataAction(), Parcelable
}

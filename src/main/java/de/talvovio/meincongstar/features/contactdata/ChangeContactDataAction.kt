/*
 * Sealed set of actions the change-contact-data screen can emit, each a data object or data class.
 * Argument-free actions extend ParcelableAction so they can be parcelled, and the address-field
 * change actions also carry the ResetEvent marker.
 */
package de.talvovio.meincongstar.features.contactdata

import android.content.Context
import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import obfuscated.ResetEvent

sealed class ChangeContactDataAction {

    /**
     * Parcelize generates the parcel code for this object, which it reaches through
     * ParcelableAction.
     */
    @Parcelize
    data object ForceNavigateUpAction : ParcelableAction(), Parcelable

    data object TapDoneButtonAction : ChangeContactDataAction()

    /**
     * Holds a Context, so it cannot extend ParcelableAction, and its data-class equality also
     * compares the context.
     */
    data class TapHotlineButtonAction(
        val phoneNumber: String,
        val context: Context,
    ) : ChangeContactDataAction()

    data object NavigateUpAction : ChangeContactDataAction()

    /**
     * Only street, house number, zip code and city implement ResetEvent; the phone and email
     * changes below do not.
     */
    data class ChangeStreetAction(val value: String) : ChangeContactDataAction(), ResetEvent
    data class ChangeHouseNumberAction(val value: String) : ChangeContactDataAction(), ResetEvent
    data class ChangeZipCodeAction(val value: String) : ChangeContactDataAction(), ResetEvent
    data class ChangeCityAction(val value: String) : ChangeContactDataAction(), ResetEvent
    data class ChangeMobilePhoneNumberAction(val value: String) : ChangeContactDataAction()
    data class ChangeLandlinePhoneNumberAction(val value: String) : ChangeContactDataAction()
    data class ChangeEmailAddressAction(val value: String) : ChangeContactDataAction()

    @Parcelize
    data object DismissErrorDialogAction : ParcelableAction(), Parcelable

    @Parcelize
    data object UpdateCustomerDataAction : ParcelableAction(), Parcelable

    /**
     * Only argument-free actions extend this and are Parcelable. TapHotlineButtonAction holds a Context,
     * which cannot be parcelled.
     */
    sealed class ParcelableAction : ChangeContactDataAction(), Parcelable
}

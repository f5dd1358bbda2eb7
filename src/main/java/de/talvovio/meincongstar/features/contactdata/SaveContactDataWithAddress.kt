/*
 * Waits for the first non-null customer state, builds contact data from the validated address and
 * hands both on to check and save.
 */
package de.talvovio.meincongstar.features.contactdata

import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import obfuscated.AddressData

private suspend fun ChangeContactDataViewModel.saveContactDataWithAddress(
    validatedAddress: AddressData,
    checkAddress: Boolean
) {
    try {
        val mobilePhone = customerState.filterNotNull().first()
        val contactData = createContactData(validatedAddress)

        checkAddressAndSaveContactData(
            contactData,
            mobilePhone,
            checkAddress
        )
    } catch (e: ChangeContactDataViewModel.InvalidPhoneNumberException) {
        // A landline failure gets the landline message, any other field the mobile one, and the
        // error is shown on the failing field.
        val message = when(e.field){
            landLineField -> landLineInvalidMessage
            else -> mobileInvalidMessage
        }
        setServerSideErrorOnMainThread(
            message,
            e.field
        )
    }
}

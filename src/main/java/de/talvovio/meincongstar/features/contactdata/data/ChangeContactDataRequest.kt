/*
 * Request to change contact data; every field is nullable and defaults to null, so only the fields
 * that are set go out.
 */
package de.talvovio.meincongstar.features.contactdata.data

import androidx.annotation.Keep
import de.talvovio.meincongstar.features.contactdata.addresscheck.data.ValidatedAddressDto

@Keep
data class ChangeContactDataRequest(

    val address: ValidatedAddressDto? = null,
    val landlineNumber: PhoneNumberDto? = null,
    val mobileNumber: PhoneNumberDto? = null,
    val email: String? = null,
    val token: String? = null,
) {
    /**
     * True if the address, landline, mobile number or email is set; a request with only a token
     * does not count as a change.
     */
    fun containsChanges(): Boolean {
        return address != null
                || landlineNumber != null
                || mobileNumber != null
                || email != null
    }
}

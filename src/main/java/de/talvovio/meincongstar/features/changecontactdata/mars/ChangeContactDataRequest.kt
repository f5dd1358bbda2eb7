/*
 * Carries a contact-data change; each field defaults to null, which containsChanges treats as
 * unchanged.
 */
package de.talvovio.meincongstar.features.changecontactdata.mars

import de.talvovio.meincongstar.features.addresscheck.mars.ValidatedAddress

data class ChangeContactDataRequest(
    val address: ValidatedAddress? = null,
    val landlineNumber: PhoneNumber? = null,
    val mobileNumber: PhoneNumber? = null,
    val email: String? = null,
) {
    /**
     * False only when all four fields are null, as for ChangeContactDataRequest().
     */
    fun containsChanges() =
        address != null || landlineNumber != null || mobileNumber != null || email != null
}

package de.talvovio.meincongstar.features.contactdata.addresscheck.data

import androidx.annotation.Keep
import obfuscated.AddressSource

@Keep
data class AddressCheckRequest(
    val street: String,
    val houseNumber: String,
    val zip: String,
    val city: String
) {
    /**
     * Copies the four fields from an AddressSource in the primary constructor's order.
     */
    constructor(address: AddressSource) : this(
        address.getStreet(),
        address.getHouseNumber(),
        address.getZip(),
        address.getCity()
    )
}

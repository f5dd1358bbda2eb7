/*
 * Request body with the four address fields that are sent for an address check.
 */
package de.talvovio.meincongstar.features.contactdata.addresscheck.data

import androidx.annotation.Keep
import de.talvovio.meincongstar.shared.network.Address as AddressSource

@Keep
data class AddressCheckRequest(
    val street: String,
    val houseNumber: String,
    val zip: String,
    val city: String
) {
    /**
     * Copies street, house number, zip and city from the network Address, in the same order as the
     * primary constructor.
     */
    constructor(address: AddressSource) : this(
        address.street,
        address.houseNumber,
        address.zip,
        address.city
    )
}

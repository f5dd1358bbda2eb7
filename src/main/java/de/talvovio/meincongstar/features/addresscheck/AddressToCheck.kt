/*
 * A parcelable holder for the four address fields, so that an address can be placed into a Bundle
 * or Intent.
 */
package de.talvovio.meincongstar.features.addresscheck

import android.os.Parcelable
import de.talvovio.meincongstar.shared.network.Address
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AddressToCheck(
    override val street: String,
    override val houseNumber: String,
    override val zip: String,
    override val city: String

) : Address, Parcelable {

    /**
     * Copies the fields of any Address into this parcelable form.
     */
    constructor(
        address: Address
    ) : this(
        street = address.street,
        houseNumber = address.houseNumber,
        zip = address.zip,
        city = address.city
    )
}

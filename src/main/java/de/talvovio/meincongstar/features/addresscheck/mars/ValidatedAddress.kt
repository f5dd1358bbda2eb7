/*
 * Holds a postal address together with a flag saying whether it was validated, and lets it travel
 * between Android components as a Parcel. writeToParcel and CREATOR.createFromParcel must keep the
 * same field order: four strings, then an int for the flag.
 */
package de.talvovio.meincongstar.features.addresscheck.mars

import android.os.Parcel
import android.os.Parcelable
import de.talvovio.meincongstar.shared.network.Address

data class ValidatedAddress(
    override val street: String,
    override val houseNumber: String,
    override val zip: String,
    override val city: String,
    val validated: Boolean
) : Address, Parcelable {

    /**
     * Copies the four fields of any Address; the flag defaults to false unless given.
     */
    constructor(address: Address, validated: Boolean = false) : this(
        address.street,
        address.houseNumber,
        address.zip,
        address.city,
        validated
    )

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(street)
            writeString(houseNumber)
            writeString(zip)
            writeString(city)
            writeInt(if (validated) 1 else 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<ValidatedAddress> {
        override fun createFromParcel(parcel: Parcel) =
            ValidatedAddress(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt().run {
                    // Any nonzero int reads back as true, so the 1 written for a validated address
                    // round-trips to true.
                    when (this) {
                        0 -> false
                        else -> true
                    }
                },
            )

        override fun newArray(size: Int) = arrayOfNulls<ValidatedAddress>(size)
    }
}

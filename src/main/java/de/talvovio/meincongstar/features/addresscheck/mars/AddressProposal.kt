/*
 * Represents an address candidate that also carries a match quality and display data (icon
 * resource and resolved tint color). It is Parcelable, so lists of it can travel in intent extras
 * and saved state. writeToParcel and CREATOR.createFromParcel must keep the same field order: one
 * float, four strings (street, houseNumber, zip, city), then two ints. The secondary constructor
 * builds a proposal from any Address.
 */
package de.talvovio.meincongstar.features.addresscheck.mars

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import de.talvovio.meincongstar.shared.network.Address
import de.talvovio.penny.R

data class AddressProposal(
    val matchingQuality: Float = -1f,
    override val street: String,
    override val houseNumber: String,
    override val zip: String,
    override val city: String,
    val iconResId: Int = R.drawable.ic_address,
    val tintColor: Int = 0
) : Address, Parcelable {

    companion object {
        /**
         * 1 means that the input address matches the proposed address perfectly.
         */
        const val PERFECT_MATCHING_QUALITY = 1f

        @JvmField
        val CREATOR: Parcelable.Creator<AddressProposal> =
            object : Parcelable.Creator<AddressProposal> {
                override fun createFromParcel(parcel: Parcel): AddressProposal {
                    // Fields are read in exactly the order writeToParcel writes them. The string
                    // assertions hold because the non-null street, houseNumber, zip and city are
                    // always written as strings.
                    return AddressProposal(
                        matchingQuality = parcel.readFloat(),
                        street = parcel.readString()!!,
                        houseNumber = parcel.readString()!!,
                        zip = parcel.readString()!!,
                        city = parcel.readString()!!,
                        iconResId = parcel.readInt(),
                        tintColor = parcel.readInt()
                    )
                }

                override fun newArray(size: Int): Array<AddressProposal?> {
                    return arrayOfNulls(size)
                }
            }
    }

    /**
     * Copies the four fields of any Address. tintColor here is an already resolved color int, not
     * a resource id.
     */
    constructor(
        matchingQuality: Float = -1f,
        address: Address,
        @DrawableRes iconResId: Int = R.drawable.ic_address,
        @ColorInt tintColor: Int = 0
    ) : this(
        matchingQuality = matchingQuality,
        street = address.street,
        houseNumber = address.houseNumber,
        zip = address.zip,
        city = address.city,
        iconResId = iconResId,
        tintColor = tintColor
    )

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Any change to this order or to the field types must be mirrored in createFromParcel, or
     * fields will be read into the wrong properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(matchingQuality)
        parcel.writeString(street)
        parcel.writeString(houseNumber)
        parcel.writeString(zip)
        parcel.writeString(city)
        parcel.writeInt(iconResId)
        parcel.writeInt(tintColor)
    }
}

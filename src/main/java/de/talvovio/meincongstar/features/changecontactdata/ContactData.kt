/*
 * Holds an immutable contact record that implements the shared Address type and Parcelable, so it
 * can be passed in intents and bundles. The secondary constructor copies the four address fields
 * from any Address and adds validation, phone and e-mail data. writeToParcel and CREATOR must
 * write and read the ten values in the same order. equals and hashCode both cover all ten fields,
 * so equal records hash alike.
 */
package de.talvovio.meincongstar.features.changecontactdata

import android.os.Parcel
import android.os.Parcelable
import de.talvovio.meincongstar.shared.network.Address

/**
 * Every field is a non-null val, so a parcel that holds a null string cannot be read back into
 * this type.
 */
class ContactData(
    override val street: String,
    override val houseNumber: String,
    override val zip: String,
    override val city: String,
    val isAddressValidated: Boolean,
    val landLineAreaCode: String,
    val landLineLineNumber: String,
    val mobileAreaCode: String,
    val mobileLineNumber: String,
    val emailAddress: String
) : Address, Parcelable {

    /**
     * Takes only street, house number, zip and city from the given Address; other data on that
     * object is not kept.
     */
    constructor(
        address: Address,
        isAddressValidated: Boolean,
        landLineAreaCode: String,
        landLineLineNumber: String,
        mobileAreaCode: String,
        mobileLineNumber: String,
        emailAddress: String
    ) : this(
        street = address.street,
        houseNumber = address.houseNumber,
        zip = address.zip,
        city = address.city,
        isAddressValidated = isAddressValidated,
        landLineAreaCode = landLineAreaCode,
        landLineLineNumber = landLineLineNumber,
        mobileAreaCode = mobileAreaCode,
        mobileLineNumber = mobileLineNumber,
        emailAddress = emailAddress,
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(street)
        dest.writeString(houseNumber)
        dest.writeString(zip)
        dest.writeString(city)
        // Stored as an int, 1 for true and 0 for false. createFromParcel treats any nonzero value
        // as true.
        dest.writeInt(if (isAddressValidated) 1 else 0)
        dest.writeString(landLineAreaCode)
        dest.writeString(landLineLineNumber)
        dest.writeString(mobileAreaCode)
        dest.writeString(mobileLineNumber)
        dest.writeString(emailAddress)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents() = 0

    /**
     * Prints every field, including the phone numbers and the e-mail address.
     */
    override fun toString(): String {
        return "ContactData(street=$street, houseNumber=$houseNumber, zip=$zip, " +
                "city=$city, addressValidated=$isAddressValidated, " +
                "landLineAreaCode=$landLineAreaCode, landLineLineNumber=$landLineLineNumber, " +
                "mobileAreaCode=$mobileAreaCode, mobileLineNumber=$mobileLineNumber, " +
                "emailAddress=$emailAddress)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Two instances are equal only when all ten values match; the same address with a
        // different e-mail counts as unequal.
        if (other !is ContactData) return false

        if (street != other.street) return false
        if (houseNumber != other.houseNumber) return false
        if (zip != other.zip) return false
        if (city != other.city) return false
        if (isAddressValidated != other.isAddressValidated) return false
        if (landLineAreaCode != other.landLineAreaCode) return false
        if (landLineLineNumber != other.landLineLineNumber) return false
        if (mobileAreaCode != other.mobileAreaCode) return false
        if (mobileLineNumber != other.mobileLineNumber) return false
        if (emailAddress != other.emailAddress) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds in each field with the usual factor 31. For example, two fields with hashes 2 and
        // 5 would give 31 × 2 + 5 = 67. The boolean adds 1 or 0.
        var result = street.hashCode()
        result = 31 * result + houseNumber.hashCode()
        result = 31 * result + zip.hashCode()
        result = 31 * result + city.hashCode()
        result = 31 * result + (if (isAddressValidated) 1 else 0)
        result = 31 * result + landLineAreaCode.hashCode()
        result = 31 * result + landLineLineNumber.hashCode()
        result = 31 * result + mobileAreaCode.hashCode()
        result = 31 * result + mobileLineNumber.hashCode()
        result = 31 * result + emailAddress.hashCode()
        return result
    }

    companion object CREATOR : Parcelable.Creator<ContactData> {
        override fun createFromParcel(source: Parcel): ContactData {
            return ContactData(
                street = source.readString()!!,
                houseNumber = source.readString()!!,
                zip = source.readString()!!,
                city = source.readString()!!,
                isAddressValidated = source.readInt() != 0,
                landLineAreaCode = source.readString()!!,
                landLineLineNumber = source.readString()!!,
                mobileAreaCode = source.readString()!!,
                mobileLineNumber = source.readString()!!,
                emailAddress = source.readString()!!,
            )
        }

        /**
         * Returns an array of the requested length filled with nulls; size 0 gives an empty array.
         */
        override fun newArray(size: Int): Array<ContactData?> {
            return arrayOfNulls(size)
        }
    }
}

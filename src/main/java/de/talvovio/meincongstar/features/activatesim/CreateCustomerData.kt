/*
 * Holds the data for creating a customer after SIM activation and passes it between Android
 * components as a Parcelable. It also serves as an Address, exposing houseNum as houseNumber.
 * writeToParcel and createFromParcel must handle the same fields in the same order, because a
 * Parcel stores values by position only.
 */
package de.talvovio.meincongstar.features.activatesim

import android.os.Parcel
import android.os.Parcelable
import de.talvovio.meincongstar.features.main.mars.MSISDN
import de.talvovio.meincongstar.features.main.mars.Salutation
import de.talvovio.meincongstar.shared.network.Address
import org.threeten.bp.LocalDate

/**
 * addressValidated has a default but sits between zip and city, so positional callers must still
 * pass it before city.
 */
data class CreateCustomerData(val salutation: Salutation,
                              val firstName: String,
                              val lastName: String,
                              val birthday: LocalDate,
                              override val street: String,
                              val houseNum: String,
                              override val zip: String,
                              val addressValidated: Boolean = false,
                              override val city: String,
                              val email: String,
                              val msisdn: MSISDN,
                              val puk: String,
                              val username: String = "",
                              val password: String = "",
                              val identificationTypeCountry: Int = 1,
                              val legitimationType: Int = 100,
                              val productId: String) : Address, Parcelable {

    override val houseNumber: String
        get() = houseNum

    /**
     * 0 means the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Written as the enum's name and read back through valueOf, so renaming a Salutation
        // constant breaks reading parcels written earlier.
        dest.writeString(this.salutation.name)
        dest.writeString(this.firstName)
        dest.writeString(this.lastName)
        // Written as a Serializable and cast back to LocalDate on reading.
        dest.writeSerializable(this.birthday)
        dest.writeString(this.street)
        dest.writeString(this.houseNum)
        dest.writeString(this.zip)
        // Stored as an int, 1 for true and 0 for false. Reading treats any nonzero value as true.
        dest.writeInt(if (this.addressValidated) 1 else 0)
        dest.writeString(this.city)
        dest.writeString(this.email)
        // MSISDN writes its own fields inline, so the reader must call MSISDN.CREATOR at exactly
        // this position.
        this.msisdn.writeToParcel(dest, 0)
        dest.writeString(this.puk)
        dest.writeString(this.username)
        dest.writeString(this.password)
        dest.writeInt(this.identificationTypeCountry)
        dest.writeInt(this.legitimationType)
        dest.writeString(this.productId)
    }

    class ParcelCreator : Parcelable.Creator<CreateCustomerData> {
        override fun createFromParcel(source: Parcel): CreateCustomerData {
            // Every string is read with !!, so a null string in the parcel throws
            // NullPointerException.
            return CreateCustomerData(Salutation.valueOf(source.readString()!!),
                    source.readString()!!,
                    source.readString()!!,
                    source.readSerializable() as LocalDate,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readInt() != 0,
                    source.readString()!!,
                    source.readString()!!,
                    MSISDN.CREATOR.createFromParcel(source) as MSISDN,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readInt(),
                    source.readInt(),
                    source.readString()!!)
        }

        override fun newArray(size: Int): Array<CreateCustomerData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CreateCustomerData> = ParcelCreator()
    }
}

/*
 * Holds a Gson-mapped amount with a currency string, parcels the two in the order amount then
 * currency, and formats them for display.
 */
package de.talvovio.meincongstar.shared.database

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PriceTag(
    @SerializedName("amount") val amount: Double = 0.0,
    @SerializedName("currency") val currency: String = ""
) : Parcelable {

    /**
     * Reads in the same order that writeToParcel writes. The currency must come back non-null, or
     * the !! throws.
     */
    constructor(p: Parcel) : this(p.readDouble(), p.readString()!!)

    override fun writeToParcel(p: Parcel, flags: Int) {
        with(p) {
            writeDouble(amount)
            writeString(currency)
        }
    }

    companion object CREATOR : Parcelable.Creator<PriceTag> {
        override fun createFromParcel(parcel: Parcel): PriceTag = PriceTag(parcel)
        override fun newArray(size: Int): Array<PriceTag?> = arrayOfNulls(size)
    }

    override fun describeContents() = 0

    /**
     * Rounds to two decimals using the default locale's decimal separator. For example, 3.456 with
     * currency EUR becomes "3.46 EUR", or "3,46 EUR" under a German locale.
     */
    fun formattedValue() = "%.2f".format(amount) + " " + currency
}

/*
 * Carries a Gson-mapped price with a label, original and charged amounts and optional promotions,
 * and flattens it into an Android Parcel field by field. The parcel constructor must read values
 * in exactly the order that writeToParcel writes them, or every later field is misread.
 */
package de.talvovio.meincongstar.shared.database

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Price(
    @SerializedName("durationLabel") val durationLabel: String? = null,
    @SerializedName("originalPrice") val originalPrice: Double = 0.0,
    @SerializedName("chargedPrice") val chargedPrice: Double = 0.0,
    @SerializedName("promotions") val promotions: List<Promotion>? = null
):Parcelable {

    // A non-zero marker int is followed by the list size and the entries
    constructor(p: Parcel) : this(
        p.readString(),
        p.readDouble(),
        p.readDouble(),
        p.readInt().let { if (it != 0) Array(p.readInt()){Promotion(p)}.toMutableList() else null },
    )

    override fun writeToParcel(p: Parcel, flags: Int) = with(p) {
        writeString(durationLabel)
        writeDouble(originalPrice)
        writeDouble(chargedPrice)
        // Writes 1, then the size, then each Promotion for a list, or only 0 for null. An empty
        // list still writes 1 and 0, so it reads back as an empty list, not as null.
        promotions?.let { writeInt(1); writeInt(it.size); it.forEach { it.writeToParcel(p,0) } }?: writeInt(0)
    }

    /**
     * Android looks up this CREATOR to rebuild Price objects from a Parcel, and it delegates to
     * the parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<Price> {
        override fun createFromParcel(parcel: Parcel) = Price(parcel)

        override fun newArray(size: Int): Array<Price?> = arrayOfNulls(size)
    }

    override fun describeContents() = 0
}

/*
 * Describes one Gson-mapped discount with an optional numeric id, an amount, a campaign name and a
 * description, and parcels it so that Price can embed a list of them.
 */
package de.talvovio.meincongstar.shared.database

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Promotion(
    @SerializedName("id") val id: Long? = null,
    @SerializedName("discountAmount") val discountAmount: Double = 0.0,
    @SerializedName("campaignName") val campaignName: String? = null,
    @SerializedName("description") val description: String? = null
):Parcelable {

    /**
     * A leading int flags whether an id follows, because a parcelled long cannot be null. A 0 flag
     * yields a null id and skips the long read.
     */
    constructor(p: Parcel) : this(
        p.readInt().let { if(it != 0) p.readLong() else null },
        p.readDouble(),
        p.readString(),
        p.readString(),
    )

    override fun writeToParcel(p: Parcel, flags: Int) = with(p) {
        // Writes 1 and then the id, or only 0 when the id is null, matching the parcel
        // constructor's read.
        id?.let { writeInt(1); writeLong(it) }?: writeInt(0)
        writeDouble(discountAmount)
        writeString(campaignName)
        writeString(description)
    }   

    companion object CREATOR : Parcelable.Creator<Promotion> {
        override fun createFromParcel(parcel: Parcel) = Promotion(parcel)

        override fun newArray(size: Int): Array<Promotion?> = arrayOfNulls(size)
    }

    override fun describeContents() = 0
}

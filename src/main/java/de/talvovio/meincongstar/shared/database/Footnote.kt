/*
 * Describes a numbered footnote with an optional title and description, parcelled field by field
 * in a fixed order that createFromParcel must mirror.
 */
package de.talvovio.meincongstar.shared.database

import android.os.Parcel
import android.os.Parcelable

data class Footnote(
        val indexNumber: Int,
        val title: String? = null,
        val description: String?,
        val forOption: Boolean
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(indexNumber)
        writeString(title)
        writeString(description)
        // The flag is stored as an Int, 1 or 0; createFromParcel treats any nonzero value as true.
        writeInt((if (forOption) 1 else 0))
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Footnote> {
        override fun createFromParcel(parcel: Parcel) = Footnote(
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0
        )

        override fun newArray(size: Int) = arrayOfNulls<Footnote?>(size)
    }
}

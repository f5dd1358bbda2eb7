/*
 * Carries a millisecond duration with its display text through Android Parcels, writing and
 * reading both fields in the same order.
 */
package de.talvovio.meincongstar.shared.database

import android.os.Parcel
import android.os.Parcelable

data class Duration(
    val millis: Long = 0,
    val formattedValue: String = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeLong(millis)
        writeString(formattedValue)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Duration> {
        /**
         * Throws if the parcel yields a null string for the text.
         */
        override fun createFromParcel(parcel: Parcel) = Duration(parcel.readLong(), parcel.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<Duration?>(size)
    }
}

/*
 * Describes one bill and lets it travel as a Parcelable, written and read field by field in a
 * fixed order, or as a Serializable. Bills sort by their date string.
 */
package de.talvovio.meincongstar.features.bills.mars

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class Bill(
    val id: String,
    val number: String? = "",
    val name: String,
    val date: String,
    val period: String,
    val amount: Double,
    val type: BillType
) : Parcelable, Serializable, Comparable<Bill> {

    override fun compareTo(other: Bill): Int {
        // Compares date strings character by character, so the order is chronological only if
        // every date uses the same fixed-width, largest-unit-first format.
        return date.compareTo(other.date)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Bill> = Creator()
    }

    class Creator : Parcelable.Creator<Bill> {
        /**
         * Reads in exactly the order writeToParcel writes; number is the only field read without
         * !!, since it may be null.
         */
        override fun createFromParcel(parcel: Parcel) = Bill(
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readDouble(),
            BillType.valueOf(parcel.readString()!!)
        )

        override fun newArray(size: Int): Array<Bill?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(id)
            writeString(number)
            writeString(name)
            writeString(date)
            writeString(period)
            writeDouble(amount)
            // The type is stored by name and restored with valueOf, which throws if the parcel
            // holds a name that is no longer an enum constant.
            writeString(type.name)
        }
    }
}

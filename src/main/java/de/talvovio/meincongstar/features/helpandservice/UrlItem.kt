/*
 * Pairs a title string resource with an optional link string resource, parcelled as two ints in a
 * fixed order.
 */
package de.talvovio.meincongstar.features.helpandservice

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes

/**
 * A urlRes of -1 marks an item without a link. Callers must branch on such items before resolving
 * urlRes as a string.
 */
data class UrlItem(@StringRes val titleRes: Int, @StringRes val urlRes: Int = -1) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            // createFromParcel reads titleRes and then urlRes, matching this write order.
            writeInt(titleRes)
            writeInt(urlRes)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UrlItem> = object : Parcelable.Creator<UrlItem> {
            override fun createFromParcel(parcel: Parcel): UrlItem {
                return UrlItem(
                    titleRes = parcel.readInt(),
                    urlRes = parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<UrlItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}

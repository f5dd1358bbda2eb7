/*
 * Holds the optional title, message, link and button label for a forced-update prompt, and makes
 * them Parcelable so they can be put into an Intent or Bundle. writeToParcel and CREATOR must stay
 * in step with each other.
 */
package de.talvovio.meincongstar.features.forceupdate

import android.os.Parcel
import android.os.Parcelable

data class ForcedUpdateInfo(
    val title: String? = null,
    val message: String? = null,
    val url: String? = null,
    val buttonLabel: String? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            // The order of these writes is the parcel layout. createFromParcel reads the same four
            // strings in the same order, so adding or reordering a field means changing both
            // sides.
            writeString(title)
            writeString(message)
            writeString(url)
            writeString(buttonLabel)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ForcedUpdateInfo> = object : Parcelable.Creator<ForcedUpdateInfo> {
            override fun createFromParcel(parcel: Parcel): ForcedUpdateInfo {
                return ForcedUpdateInfo(
                    title = parcel.readString(),
                    message = parcel.readString(),
                    url = parcel.readString(),
                    buttonLabel = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<ForcedUpdateInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}

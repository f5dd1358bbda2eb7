package de.talvovio.meincongstar.features.main.mars

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A mobile number in two parts, the prefix (e.g. "0176", sent as "areaCode") and the rest of the
 * number (e.g. "1234567", sent as "cli").
 */
data class MSISDN(
    @SerializedName("areaCode") val prefix: String,
    @SerializedName("cli") val number: String
) : Parcelable {

    /**
     * "0176 1234567": prefix and number separated by a space.
     */
    fun toFormattedPhoneNumberString(): String = "$prefix $number"

    /**
     * "01761234567": prefix and number without a separator.
     */
    fun toUnformattedPhoneNumberString(): String = prefix + number

    /** The unformatted number, e.g. as the name of the number's avatar file. */
    override fun toString(): String = toUnformattedPhoneNumberString()

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(prefix)
        dest.writeString(number)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MSISDN> = object : Parcelable.Creator<MSISDN> {
            override fun createFromParcel(source: Parcel): MSISDN =
                MSISDN(source.readString() ?: "", source.readString() ?: "")

            override fun newArray(size: Int): Array<MSISDN?> = arrayOfNulls(size)
        }

        /**
         * Keeps only the digits of a phone number as written anywhere in the app
         * ("0176 123 4567" and "0176-1234567" both give "01761234567"); null when there are none.
         */
        @JvmStatic
        fun asUnformattedPhoneNumber(phoneNumber: String?): String? =
            phoneNumber?.filter { it.isDigit() }?.takeIf { it.isNotEmpty() }
    }
}

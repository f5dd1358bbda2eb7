/*
 * Defines the fixed set of option groups, each with a tab view id, a label string resource, a sort
 * position and the text form used to look it up. fromStringRepresentation turns text into a group
 * and falls back to UNKNOWN. Parcelling stores the constant name and restores it with valueOf, so
 * the text form and the parcel form are separate encodings.
 */
package de.talvovio.meincongstar.features.options.mars

import android.os.Parcel
import android.os.Parcelable
import de.talvovio.penny.R
import java.util.Locale

/**
 * Groups of options, each with its tab view id, label resource, sort order and string representation.
 */
enum class OptionGroupType(
    val id: Int,
    val label: Int,
    val sortOrder: Int,
    val stringRepresentation: String
) :
    Parcelable {
    TELEPHONY(R.id.option_view_tab_telephony, R.string.option_group_label_telephony, 0, "TELEPHONY"),
    SMS(R.id.option_view_tab_sms, R.string.option_group_label_sms, 1, "SMS"),
    DATA(R.id.option_view_tab_data, R.string.option_group_label_data, 2, "DATA"),
    /**
     * The text form uses hyphens and differs from the constant name, so
     * fromStringRepresentation("TELEPHONY-AND-SMS") matches, but valueOf on that text would throw.
     */
    TELEPHONY_AND_SMS(R.id.option_view_tab_telephony_and_sms, R.string.option_group_label_telephony_and_sms, 3, "TELEPHONY-AND-SMS"),
    TALVOVIO_TO_TALVOVIO(R.id.option_view_tab_talvovio, R.string.option_group_label_talvovio, 4, "C2C"),
    MUSIC(R.id.option_view_tab_music, R.string.option_group_label_music, 5, "MUSIC"),
    POSTPAID_LIMIT_OPTIONS(R.id.option_view_tab_postpaid_limit_options, R.string.option_group_label_postpaid_limit_options, 6, "POSTPAID_LIMIT_OPTIONS"),
    FAIR_CONDITIONS(R.id.option_group_label_fair_conditions, R.string.option_group_label_fair_conditions, 7, "FAIRCONDITIONS"),
    VIDEO(R.id.option_view_tab_video, R.string.option_group_label_video, 8, "VIDEO"),
    /**
     * Fallback for unmatched text. Its label and sort order of -1 lie outside the 0 to 8 range
     * used by the other constants.
     */
    UNKNOWN(0, -1, -1, "UNKNOWN");

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes the constant name, not stringRepresentation, and createFromParcel reads it back
        // with valueOf, so both sides depend on the same names.
        parcel.writeString(name)
    }

    companion object {
        @JvmStatic
        fun fromStringRepresentation(stringRepresentation: String): OptionGroupType {
            // Matching ignores case, so "c2c" yields TALVOVIO_TO_TALVOVIO. Locale.US keeps
            // uppercasing independent of the device locale, e.g. Turkish dotted/dotless i.
            val upper = stringRepresentation.uppercase(Locale.US)
            // Each branch compares against a constant's stringRepresentation. UNKNOWN has no
            // branch, so the input "unknown" reaches it only through else.
            return when (upper) {
                TELEPHONY.stringRepresentation -> TELEPHONY
                SMS.stringRepresentation -> SMS
                DATA.stringRepresentation -> DATA
                TELEPHONY_AND_SMS.stringRepresentation -> TELEPHONY_AND_SMS
                TALVOVIO_TO_TALVOVIO.stringRepresentation -> TALVOVIO_TO_TALVOVIO
                MUSIC.stringRepresentation -> MUSIC
                POSTPAID_LIMIT_OPTIONS.stringRepresentation -> POSTPAID_LIMIT_OPTIONS
                FAIR_CONDITIONS.stringRepresentation -> FAIR_CONDITIONS
                VIDEO.stringRepresentation -> VIDEO
                else -> UNKNOWN
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<OptionGroupType> =
            object : Parcelable.Creator<OptionGroupType> {
                override fun createFromParcel(parcel: Parcel): OptionGroupType {
                    // A null string fails the non-null assertion, and a name that matches no
                    // constant makes valueOf throw IllegalArgumentException. There is no fallback
                    // to UNKNOWN here.
                    return OptionGroupType.valueOf(parcel.readString()!!)
                }

                override fun newArray(size: Int): Array<OptionGroupType?> {
                    return arrayOfNulls<OptionGroupType?>(size)
                }
            }
    }
}

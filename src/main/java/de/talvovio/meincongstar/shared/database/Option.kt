/*
 * Holds one bookable option, read from JSON by Gson and passed between Android components as a
 * Parcelable. The alias c is Gson's SerializedName, so the JSON keys optionId and
 * isPromotionalOffer fill id and promotionalOffer. writeToParcel and CREATOR.createFromParcel must
 * read and write the fields in the same order. The nullable groupType and footnotes each get a 1/0
 * presence flag before their data. OptionBuilder builds an Option step by step, starting from the
 * same defaults as the constructor.
 */
package de.talvovio.meincongstar.shared.database

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName as c

import de.talvovio.meincongstar.features.options.mars.OptionGroupType

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, and a missing
 * JSON key keeps its default value.
 */
data class Option(
    @c("optionId") val id: String = "",
    val name: String = "",
    val infoText: String? = null,
    val checkoutText: String? = null,
    val disabled: Boolean = false,
    val contingentAmount: String? = null,
    val contingentUnit: String? = null,
    val groupType: OptionGroupType? = null,
    val turbo: Boolean = false,
    val footnotes: List<Footnote>? = null,
    @c("isPromotionalOffer") val promotionalOffer: Boolean = false,
) : Parcelable {

    /**
     * The write order here is the read order in createFromParcel, so a new field must go in at the
     * same position in both. Booleans are stored as the ints 1 and 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(infoText)
        parcel.writeString(checkoutText)
        parcel.writeInt(if (disabled) 1 else 0)
        parcel.writeString(contingentAmount)
        parcel.writeString(contingentUnit)
        // The enum is stored by constant name and read back with valueOf, which throws on a name
        // it does not know. Renaming a constant therefore breaks reading parcels written under the
        // old name.
        if (groupType != null){
            parcel.writeInt(1)
            parcel.writeString(groupType.name)
        }else {
            parcel.writeInt(0)
        }
        parcel.writeInt(if (turbo) 1 else 0)
        // Stores a flag, the count, then each Footnote's own payload. Two footnotes give 1, 2 and
        // then both payloads. An empty list gives 1, 0 and reads back as an empty list, not as
        // null.
        if (footnotes != null){
            parcel.writeInt(1) // footnotes not null
            parcel.writeInt(footnotes.size)
            footnotes.forEach {
                it.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0) // footnotes null
        }
        parcel.writeInt(if (promotionalOffer) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Option> = object : Parcelable.Creator<Option> {
            override fun createFromParcel(parcel: Parcel): Option {
                // Arguments are positional and follow the write order. The !! on id and name holds
                // because the writer always writes non-null Strings for them.
                return Option(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt().takeIf { it != 0 }?.let { OptionGroupType.valueOf(parcel.readString()!!) },
                    parcel.readInt() != 0,
                    parcel.takeIf { it.readInt() != 0 }?.let {
                        // Runs only when the flag read inside takeIf is non-zero, so the flag is
                        // read before the size. A 0 flag makes takeIf return null and leaves
                        // footnotes null.
                        val footnotesSize = it.readInt()
                        ArrayList<Footnote>(footnotesSize).apply {
                            for (i in 0 until footnotesSize) {
                                add(Footnote.CREATOR.createFromParcel(it) as Footnote)
                            }
                        }
                    },
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<Option?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun builder() = OptionBuilder()
    }

    /**
     * Each setter returns this builder through apply, so calls can be chained. build may be called
     * more than once, and each call makes a new Option from the current values.
     */
    class OptionBuilder {

        private var id: String = ""
        private var name: String = ""
        private var infoText: String? = null
        private var checkoutText: String? = null
        private var disabled: Boolean = false
        private var contingentAmount: String? = null
        private var contingentUnit: String? = null
        private var groupType: OptionGroupType? = null
        private var turbo: Boolean = false
        private var footnotes: List<Footnote>? = null
        private var promotionalOffer: Boolean = false

        fun build() = Option(
            id,
            name,
            infoText,
            checkoutText,
            disabled,
            contingentAmount,
            contingentUnit,
            groupType,
            turbo,
            footnotes,
            promotionalOffer
        )

        fun id(id: String) = apply { this.id = id }

        fun name(name: String) = apply { this.name = name }

        fun infoText(infoText: String?) = apply { this.infoText = infoText }

        fun checkoutText(checkoutText: String?) = apply { this.checkoutText = checkoutText }

        fun disabled(disabled: Boolean) = apply { this.disabled = disabled }

        fun contingentAmount(contingentAmount: String?) =
            apply { this.contingentAmount = contingentAmount }

        fun contingentUnit(contingentUnit: String?) = apply { this.contingentUnit = contingentUnit }

        fun groupType(groupType: OptionGroupType?) = apply { this.groupType = groupType }

        fun turbo(turbo: Boolean) = apply { this.turbo = turbo }

        fun footnotes(footnotes: List<Footnote>?) = apply { this.footnotes = footnotes }

        fun promotionalOffer(promotionalOffer: Boolean) = apply { this.promotionalOffer = promotionalOffer }
    }
}

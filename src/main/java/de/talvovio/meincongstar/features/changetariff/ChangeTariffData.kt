/*
 * Models a tariff-change answer as nested data classes that are written to and read from an
 * Android Parcel by hand: whether a change is allowed, a result code and message, the current
 * contract, prepaid, postpaid and keyed partner products, and an optional successor contract.
 * Writing walks the tree top-down, because each writeToParcel writes its own fields and then calls
 * writeToParcel on its nested values. Products carry Prices, Bullets, Footnotes and OptionGroups,
 * and these in turn carry SubGroups, Options and Promotions. Each CREATOR reads its fields in
 * exactly the written order, so a change on one side must be mirrored on the other. Most types
 * also offer a Builder whose setters turn null booleans and some numbers and enums into defaults.
 */
package de.talvovio.meincongstar.features.changetariff

import android.os.Parcel
import android.os.Parcelable
import de.talvovio.meincongstar.features.contracts.mars.ContractType
import de.talvovio.meincongstar.features.options.mars.OptionGroupType
import de.talvovio.meincongstar.shared.database.Footnote

/**
 * Top-level parcelable result. The defaults give a state where the change is not allowed, the
 * current contract is post-paid, and there are no products and no successor.
 */
data class ChangeTariffData(
    val tariffChangeAllowed: Boolean = false,
    val resultCode: Int? = null,
    val resultMessage: String? = null,
    val currentContract: CurrentContract = CurrentContract(type = ContractType.POST_PAID),
    val prepaidProducts: List<Product> = emptyList(),
    val postpaidProducts: List<Product> = emptyList(),
    val partnerProducts: Map<String, Product> = mutableMapOf(),
    val successorContract: SuccessorContract? = null,
) : Parcelable {

    /**
     * Returns 0 because no file descriptors are written. The nested types below answer the same
     * way for the same reason.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes, in order: the allowed flag, the result code with its presence int, the message, the
     * current contract inline, each product list as a count followed by its items, the partner map
     * as a count followed by key/product pairs, and the successor contract with its presence int.
     * createFromParcel below must consume these values in the same sequence.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Booleans travel as ints, and the reader treats any non-zero value as true.
        dest.writeInt(if (tariffChangeAllowed) 1 else 0)

        // A leading 1 or 0 marks whether a nullable value follows.
        if (resultCode != null) {
            // For resultCode = 42 this writes 1 and then 42. For null it writes only a single 0,
            // so the reader must check the flag before reading a value.
            dest.writeInt(1)
            dest.writeInt(resultCode)
        } else {
            dest.writeInt(0)
        }

        // Parcel.writeString accepts null and readString returns it, so strings need no presence
        // flag.
        dest.writeString(resultMessage)

        // currentContract is non-null, so it is written inline with no flag, and the reader calls
        // CurrentContract.createFromParcel unconditionally. None of the writeToParcel methods in
        // these types reads flags, so 0 is passed down.
        currentContract.writeToParcel(dest, 0)

        // The count tells the reader how many Products to read into MutableList. An empty list
        // writes just 0. Example: two prepaid products write 2, followed by both products back to
        // back.
        dest.writeInt(prepaidProducts.size)
        prepaidProducts.forEach { product -> product.writeToParcel(dest, 0) }

        dest.writeInt(postpaidProducts.size)
        postpaidProducts.forEach { product -> product.writeToParcel(dest, 0) }

        // Entries are written in the map's iteration order, each as key then product. The reader
        // rebuilds them into a LinkedHashMap in that same order.
        dest.writeInt(partnerProducts.size)
        partnerProducts.forEach { (key, product) ->
            dest.writeString(key)
            product.writeToParcel(dest, 0)
        }

        // The presence flag comes first, so a null successor costs one int and the reader knows
        // whether to call SuccessorContract.createFromParcel.
        if (successorContract != null) {
            dest.writeInt(1)
            successorContract.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }

    /**
     * Naming the companion CREATOR exposes it to Java as the static CREATOR field that Android's
     * Parcelable machinery looks up.
     */
    companion object CREATOR : Parcelable.Creator<ChangeTariffData> {
        /**
         * Kotlin evaluates constructor arguments left to right, so the reads below happen in the
         * order writeToParcel wrote the fields. Reordering these arguments or the constructor
         * parameters would misread every value that follows.
         */
        override fun createFromParcel(source: Parcel): ChangeTariffData {
            return ChangeTariffData(
                source.readInt() != 0,
                if(source.readInt() != 0) {
                    // This value is read only when the preceding flag was non-zero. Otherwise null
                    // is used and no value is consumed.
                    source.readInt()
                } else {
                    null
                },
                source.readString(),
                CurrentContract.createFromParcel(source),
                MutableList(source.readInt()) { Product.createFromParcel(source) },
                MutableList(source.readInt()) { Product.createFromParcel(source) },
                source.readInt().let { size ->
                    LinkedHashMap<String, Product>(size).apply {
                        // MutableList and repeat call their blocks once per index, in order, so
                        // items come out in the order they were written. Each key is read before
                        // its product, as the writer did, and the !! matches the non-null String
                        // keys that were written.
                        repeat(size) { put(source.readString()!!, Product.createFromParcel(source)) }
                    }
                },
                if (source.readInt() != 0) {
                    SuccessorContract.createFromParcel(source)
                } else {
                    null
                },
            )
        }

        /**
         * Required by Parcelable.Creator for typed arrays. It returns an array of nulls for the
         * caller to fill.
         */
        override fun newArray(size: Int): Array<ChangeTariffData?> {
            return arrayOfNulls(size)
        }

        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }

    /**
     * Parcelable holder of an optional OptionGroupType, a promotional flag and three optional
     * texts. Product keeps a list of these.
     */
    data class Bullet(
        val type: OptionGroupType? = null,
        val isPromotionalOffer: Boolean = false,
        val description: String? = null,
        val additionalDescription: String? = null,
        val promotionalDescription: String? = null,
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Layout: a type presence int plus the enum name, the promotional flag, then the three
         * strings in declaration order.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            if (type != null) {
                dest.writeInt(1)
                // The enum is stored by name. Reordering OptionGroupType constants is therefore
                // harmless, but renaming one makes valueOf throw IllegalArgumentException for a
                // parcel written under the old name.
                dest.writeString(type.name)
            } else {
                dest.writeInt(0)
            }

            dest.writeInt(if (isPromotionalOffer) 1 else 0)
            dest.writeString(description)
            dest.writeString(additionalDescription)
            dest.writeString(promotionalDescription)
        }

        companion object CREATOR : Parcelable.Creator<Bullet> {
            /**
             * Reads into locals in the written order, assigning each exactly once, and then
             * constructs the Bullet.
             */
            override fun createFromParcel(source: Parcel): Bullet {
                val type: OptionGroupType?
                val promotionalOffer: Boolean
                val description: String?
                val additionalDescription: String?
                val promotionalDescription: String?

                type = if (source.readInt() != 0) {
                    // The !! holds because the writer puts a non-zero flag here only together with
                    // a non-null name.
                    OptionGroupType.valueOf(source.readString()!!)
                } else {
                    null
                }
                promotionalOffer = source.readInt() != 0
                description = source.readString()
                additionalDescription = source.readString()
                promotionalDescription = source.readString()

                return Bullet(
                    type,
                    promotionalOffer,
                    description,
                    additionalDescription,
                    promotionalDescription,
                )
            }

            override fun newArray(size: Int): Array<Bullet?> {
                return arrayOfNulls(size)
            }

            @JvmStatic
            fun newBuilder(): Builder = Builder()
        }

        /**
         * Mutable collector for Bullet fields. Each setter returns this builder, so calls can be
         * chained before build().
         */
        class Builder {

            private var type: OptionGroupType? = null
            private var promotionalOffer: Boolean = false
            private var description: String? = null
            private var additionalDescription: String? = null
            private var promotionalDescription: String? = null

            /**
             * Creates a new Bullet from the current values. Setter calls made afterwards do not
             * change Bullets already built, so the builder can be reused.
             */
            fun build(): Bullet {
                return Bullet(
                    type,
                    promotionalOffer,
                    description,
                    additionalDescription,
                    promotionalDescription,
                )
            }

            /**
             * Takes a non-null type, so once set, the type cannot be cleared back to null through
             * this builder.
             */
            fun setType(type: OptionGroupType) = apply { this.type = type }
            /**
             * A null argument is stored as false, which keeps the non-null Boolean field valid.
             */
            fun setPromotionalOffer(promotionalOffer: Boolean?) =
                apply { this.promotionalOffer = promotionalOffer ?: false }

            fun setDescription(description: String?) = apply { this.description = description }
            fun setAdditionalDescription(additionalDescription: String?) =
                apply { this.additionalDescription = additionalDescription }

            fun setPromotionalDescription(promotionalDescription: String?) =
                apply { this.promotionalDescription = promotionalDescription }
        }
    }

    /**
     * Holds a required ContractType, an optional name, a non-null number, three optional
     * contingent strings and two flags. Unlike most nested types, type has no default, and number
     * defaults to an empty string rather than null.
     */
    data class CurrentContract(
        val type: ContractType,
        val name: String? = null,
        val number: String = "",
        val contingentTelephony: String? = null,
        val contingentSMS: String? = null,
        val contingentData: String? = null,
        val isHomespot: Boolean = false,
        val bankAccountKnown: Boolean = false,
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        /**
         * No presence flags are written. type.name and number are non-null, and the nullable
         * strings rely on writeString's own null handling.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(type.name)
            dest.writeString(name)
            dest.writeString(number)
            dest.writeString(contingentTelephony)
            dest.writeString(contingentSMS)
            dest.writeString(contingentData)
            dest.writeInt(if (isHomespot) 1 else 0)
            dest.writeInt(if (bankAccountKnown) 1 else 0)
        }

        companion object CREATOR : Parcelable.Creator<CurrentContract> {
            override fun createFromParcel(source: Parcel): CurrentContract {
                val type: ContractType
                val name: String?
                val number: String
                val contingentTelephony: String?
                val contingentSMS: String?
                val contingentData: String?
                val homespot: Boolean
                val bankAccountKnown: Boolean

                // The !! is justified because writeToParcel always writes type.name here. A name
                // that ContractType no longer has still makes valueOf throw.
                type = ContractType.valueOf(source.readString()!!)
                name = source.readString()
                // number was written from a non-null String, so this !! matches the writer.
                number = source.readString()!!
                contingentTelephony = source.readString()
                contingentSMS = source.readString()
                contingentData = source.readString()
                homespot = source.readInt() != 0
                bankAccountKnown = source.readInt() != 0

                return CurrentContract(
                    type,
                    name,
                    number,
                    contingentTelephony,
                    contingentSMS,
                    contingentData,
                    homespot,
                    bankAccountKnown
                )
            }

            override fun newArray(size: Int): Array<CurrentContract?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Option entry with a sort order, checkout strings, details, footnotes, a recurring price and
     * a preselection flag. Its natural ordering follows the recurring price.
     */
    data class Option(
        val id: String? = null,
        val groupId: String? = null,
        val name: String? = null,
        val sortOrder: Int = 0,
        val checkout: Array<String>? = null,
        val details: String? = null,
        val isPromotionalOffer: Boolean = false,
        val footnotes: List<Footnote>? = null,
        val recurringPrice: Price = Price(),
        val isPreselected: Boolean = false,
    ) : Parcelable, Comparable<Option> {

        /**
         * Delegates to Price.compareTo, so options sort by recurringPrice.chargedPrice alone.
         * Example: 9.99 against 14.99 gives a negative result. Two options with equal charged
         * prices compare as 0 even if their other fields differ.
         */
        override fun compareTo(other: Option): Int {
            return this.recurringPrice.compareTo(other.recurringPrice)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Layout: three strings, sortOrder, the checkout array, details, the promotional flag,
         * footnotes with presence and size, the recurring price inline, then the preselection
         * flag.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(id)
            dest.writeString(groupId)
            dest.writeString(name)
            dest.writeInt(sortOrder)
            // writeStringArray handles null itself, and createStringArray on the read side returns
            // null for it, so no extra flag is written.
            dest.writeStringArray(checkout)
            dest.writeString(details)
            dest.writeInt(if (isPromotionalOffer) 1 else 0)
            // The presence int keeps null distinct from empty. Null writes 0, an empty list writes
            // 1 and then 0, and three footnotes write 1, then 3, then each footnote's own data.
            if (footnotes != null) {
                dest.writeInt(1)
                dest.writeInt(footnotes.size)
                footnotes.forEach { it.writeToParcel(dest, 0) }
            } else {
                dest.writeInt(0)
            }
            // recurringPrice is non-null, so it is written without a flag and is always read back
            // with Price.createFromParcel.
            recurringPrice.writeToParcel(dest, 0)
            dest.writeInt(if (isPreselected) 1 else 0)
        }

        companion object CREATOR : Parcelable.Creator<Option> {
            override fun createFromParcel(source: Parcel): Option {
                val id: String?
                val groupId: String?
                val name: String?
                val sortOrder: Int
                val checkout: Array<String>?
                val details: String?
                val promotionalOffer: Boolean
                val footnotes: List<Footnote>?
                val recurringPrice: Price
                val preselected: Boolean

                id = source.readString()
                groupId = source.readString()
                name = source.readString()
                sortOrder = source.readInt()
                checkout = source.createStringArray()
                details = source.readString()
                promotionalOffer = source.readInt() != 0
                // Reads the size only when the presence flag is non-zero, then asks Footnote to
                // read one entry per index.
                footnotes = if (source.readInt() != 0) MutableList(source.readInt()) {
                    Footnote.createFromParcel(source)
                } else null
                recurringPrice = Price.createFromParcel(source)
                preselected = source.readInt() != 0

                return Option(
                    id,
                    groupId,
                    name,
                    sortOrder,
                    checkout,
                    details,
                    promotionalOffer,
                    footnotes,
                    recurringPrice,
                    preselected
                )
            }

            override fun newArray(size: Int): Array<Option?> {
                return arrayOfNulls(size)
            }

            @JvmStatic
            fun newBuilder(): Builder = Builder()
        }

        /**
         * Collects Option fields, starting from the same defaults as the constructor. Null
         * arguments for the flags fall back to false, and a null price falls back to a fresh
         * Price().
         */
        class Builder {
            private var id: String? = null
            private var groupId: String? = null
            private var name: String? = null
            private var sortOrder: Int = 0
            private var checkout: Array<String>? = null
            private var details: String? = null
            private var promotionalOffer: Boolean = false
            private var footnotes: List<Footnote>? = null
            private var recurringPrice: Price = Price()
            private var preselected: Boolean = false

            fun build(): Option {
                return Option(
                    id,
                    groupId,
                    name,
                    sortOrder,
                    checkout,
                    details,
                    promotionalOffer,
                    footnotes,
                    recurringPrice,
                    preselected
                )
            }

            fun setId(id: String?) = apply { this.id = id }
            fun setGroupId(groupId: String?) = apply { this.groupId = groupId }
            fun setName(name: String?) = apply { this.name = name }
            fun setCheckout(checkout: Array<String>?) = apply { this.checkout = checkout }
            fun setDetails(details: String?) = apply { this.details = details }
            fun setPromotionalOffer(promotionalOffer: Boolean?) =
                apply { this.promotionalOffer = promotionalOffer ?: false }

            fun setFootnotes(footnotes: List<Footnote>?) = apply { this.footnotes = footnotes }
            /**
             * A null price is replaced by a new default Price. This keeps recurringPrice non-null,
             * so writeToParcel and compareTo can use it without checks.
             */
            fun setRecurringPrice(recurringPrice: Price?) =
                apply { this.recurringPrice = recurringPrice ?: Price() }

            fun setPreselected(preselected: Boolean?) =
                apply { this.preselected = preselected ?: false }
        }
    }

    /**
     * Groups options into optional subgroups, with optional min and max selection counts and an
     * optional OptionGroupType. Both counts default to 0 but may be null.
     */
    data class OptionGroup(
        val id: String? = null,
        val name: String? = null,
        val footnotes: List<Footnote>? = null,
        val minSelectionCount: Int? = 0,
        val maxSelectionCount: Int? = 0,
        val type: OptionGroupType? = null,
        val subGroups: List<SubGroup>? = null,
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Every field after the two strings gets a presence int, so a null count, type or list is
         * written as a single 0.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(id)
            dest.writeString(name)
            if (footnotes != null) {
                dest.writeInt(1)
                dest.writeInt(footnotes.size)
                footnotes.forEach { it.writeToParcel(dest, 0) }
            } else {
                dest.writeInt(0)
            }
            // Example: minSelectionCount = 0 writes 1 and then 0, while null writes only 0, so the
            // reader can tell the two apart.
            if (minSelectionCount != null) {
                dest.writeInt(1)
                dest.writeInt(minSelectionCount)
            } else {
                dest.writeInt(0)
            }
            if (maxSelectionCount != null) {
                dest.writeInt(1)
                dest.writeInt(maxSelectionCount)
            } else {
                dest.writeInt(0)
            }
            // type is stored by its enum name after the flag, so the reader can rebuild it with
            // OptionGroupType.valueOf.
            if (type != null) {
                dest.writeInt(1)
                dest.writeString(type.name)
            } else {
                dest.writeInt(0)
            }
            // Each SubGroup writes its own options, so SubGroup and Option data are nested
            // directly after the count.
            if (subGroups != null) {
                dest.writeInt(1)
                dest.writeInt(subGroups.size)
                subGroups.forEach { it.writeToParcel(dest, 0) }
            } else {
                dest.writeInt(0)
            }
        }

        companion object CREATOR : Parcelable.Creator<OptionGroup> {
            /**
             * Reads back in the write order: id, name, footnotes, min, max, type, subgroups. Each
             * nullable block checks its flag before consuming more data.
             */
            override fun createFromParcel(source: Parcel): OptionGroup {
                val id: String?
                val name: String?
                val footnotes: List<Footnote>?
                val minSelectionCounter: Int?
                val maxSelectionCounter: Int?
                val type: OptionGroupType?
                val subGroups: List<SubGroup>?

                id = source.readString()
                name = source.readString()
                footnotes =
                    if (source.readInt() != 0) MutableList(source.readInt()) {
                        Footnote.createFromParcel(
                            source
                        )
                    } else null
                // The flag and the value are two separate ints, so the flag must be read first. A
                // 0 flag yields null without reading a value.
                minSelectionCounter = if (source.readInt() != 0) source.readInt() else null
                maxSelectionCounter = if (source.readInt() != 0) source.readInt() else null
                // The !! holds because the writer puts a non-zero flag here only together with a
                // name.
                type =
                    if (source.readInt() != 0) OptionGroupType.valueOf(source.readString()!!) else null
                subGroups =
                    if (source.readInt() != 0) MutableList(source.readInt()) {
                        SubGroup.createFromParcel(
                            source
                        )
                    } else null

                return OptionGroup(
                    id,
                    name,
                    footnotes,
                    minSelectionCounter,
                    maxSelectionCounter,
                    type,
                    subGroups,
                )
            }

            override fun newArray(size: Int): Array<OptionGroup?> {
                return arrayOfNulls(size)
            }

            @JvmStatic
            fun newBuilder(): Builder = Builder()
        }

        /**
         * Starts from the same defaults as the OptionGroup constructor, including 0 for both
         * counts.
         */
        class Builder {
            private var id: String? = null
            private var name: String? = null
            private var footnotes: List<Footnote>? = null
            private var minSelectionCount: Int? = 0
            private var maxSelectionCount: Int? = 0
            private var type: OptionGroupType? = null
            private var subGroups: List<SubGroup>? = null

            fun setId(id: String?) = apply { this.id = id }
            fun setName(name: String?) = apply { this.name = name }
            fun setFootnotes(footnotes: List<Footnote>?) = apply { this.footnotes = footnotes }
            fun setMinSelectionCount(minSelectionCount: Int?) =
                apply { this.minSelectionCount = minSelectionCount }

            fun setMaxSelectionCount(maxSelectionCount: Int?) =
                apply { this.maxSelectionCount = maxSelectionCount }

            /**
             * Takes a non-null type, so this builder cannot set the type back to null.
             */
            fun setType(type: OptionGroupType) = apply { this.type = type }
            fun setSubGroups(subGroups: List<SubGroup>?) = apply { this.subGroups = subGroups }
            fun build() =
                OptionGroup(
                    id,
                    name,
                    footnotes,
                    minSelectionCount,
                    maxSelectionCount,
                    type,
                    subGroups,
                )
        }

    }

    /**
     * Holds a label, integer and fraction strings, numeric charged and original amounts, an
     * original-price string and optional promotions. Its properties are var, so a Price can be
     * changed after construction. Ordering uses chargedPrice only.
     */
    data class Price(
        var durationLabel: String? = null,
        var chargedPriceInteger: String? = null,
        var chargedPriceFraction: String? = null,
        var chargedPrice: Double = 0.0,
        var originalPrice: Double = 0.0,
        var originalPriceString: String? = null,
        var promotions: List<Promotion>? = null,
    ) : Parcelable, Comparable<Price> {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Layout: three strings, the two doubles, originalPriceString, then promotions with a
         * presence int and size.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(durationLabel)
            dest.writeString(chargedPriceInteger)
            dest.writeString(chargedPriceFraction)
            dest.writeDouble(chargedPrice)
            dest.writeDouble(originalPrice)
            dest.writeString(originalPriceString)

            if (promotions != null) {
                dest.writeInt(1)
                // promotions is a var, so Kotlin cannot smart-cast it after the null check. The !!
                // and ?. therefore read the property again on each access.
                dest.writeInt(promotions!!.size)
                promotions?.forEach { it.writeToParcel(dest, 0) }
            } else {
                dest.writeInt(0)
            }
        }

        companion object CREATOR : Parcelable.Creator<Price> {
            /**
             * Mirrors writeToParcel field for field. The two doubles are read with readDouble in
             * the same positions they were written.
             */
            override fun createFromParcel(source: Parcel): Price {
                val durationLabel: String?
                val chargedPriceInteger: String?
                val chargedPriceFraction: String?
                val chargedPrice: Double
                val originalPrice: Double
                val originalPriceString: String?
                val promotions: List<Promotion>?

                durationLabel = source.readString()
                chargedPriceInteger = source.readString()
                chargedPriceFraction = source.readString()
                chargedPrice = source.readDouble()
                originalPrice = source.readDouble()
                originalPriceString = source.readString()
                // Reads the presence flag, then the size, then one Promotion per index.
                promotions =
                    if (source.readInt() != 0) MutableList(source.readInt()) {
                        Promotion.createFromParcel(
                            source
                        )
                    } else null

                return Price(
                    durationLabel,
                    chargedPriceInteger,
                    chargedPriceFraction,
                    chargedPrice,
                    originalPrice,
                    originalPriceString,
                    promotions,
                )
            }

            override fun newArray(size: Int): Array<Price?> {
                return arrayOfNulls(size)
            }

            @JvmStatic
            fun newBuilder(): Builder = Builder()
        }

        /**
         * Collects Price fields with the constructor's defaults. Null numeric arguments fall back
         * to 0.0.
         */
        class Builder {
            private var durationLabel: String? = null
            private var chargedPriceInteger: String? = null
            private var chargedPriceFraction: String? = null
            private var chargedPrice: Double = 0.0
            private var originalPrice: Double = 0.0
            private var originalPriceString: String? = null
            private var promotions: List<Promotion>? = null

            fun build(): Price {
                return Price(
                    durationLabel,
                    chargedPriceInteger,
                    chargedPriceFraction,
                    chargedPrice,
                    originalPrice,
                    originalPriceString,
                    promotions,
                )
            }

            fun setDurationLabel(durationLabel: String?) =
                apply { this.durationLabel = durationLabel }

            fun setChargedPriceInteger(chargedPriceInteger: String?) =
                apply { this.chargedPriceInteger = chargedPriceInteger }

            fun setChargedPriceFraction(chargedPriceFraction: String?) =
                apply { this.chargedPriceFraction = chargedPriceFraction }

            /**
             * Null is stored as 0.0, which compareTo then also uses for ordering.
             */
            fun setChargedPrice(chargedPrice: Double?) =
                apply { this.chargedPrice = chargedPrice ?: 0.0 }

            fun setOriginalPrice(originalPrice: Double?) =
                apply { this.originalPrice = originalPrice ?: 0.0 }

            fun setOriginalPriceString(originalPriceString: String?) =
                apply { this.originalPriceString = originalPriceString }
        }

        /**
         * Applies Double.compareTo to chargedPrice alone. Example: 5.0 against 7.5 yields a
         * negative number, and prices with equal charged amounts compare as 0 whatever their
         * labels or promotions.
         */
        override fun compareTo(other: Price): Int {
            return chargedPrice.compareTo(other.chargedPrice)
        }
    }

    /**
     * Holds links, texts, optional current and minimum prices, bullets, footnotes, option groups,
     * legal strings, a ContractType and several flags. Of these, only navigationToWebRequired is a
     * var.
     */
    data class Product(
        val id: String? = null,
        val deeplink: String? = null,
        val earliestPossibleChangeDate: String? = null,
        val name: String? = null,
        val subtitle: String? = null,
        val productInformationSheetUrl: String? = null,
        val partnerProductIdMissingReason: String? = null,
        val price: Price? = null,
        val minPrice: Price? = null,
        val bullets: List<Bullet>? = null,
        val footnotes: List<Footnote>? = null,
        val optionGroups: List<OptionGroup>? = null,
        val legalUsps: List<String>? = null,
        val type: ContractType = ContractType.POST_PAID,
        val isFlex: Boolean = false,
        val isPromotionalOffer: Boolean = false,
        val isHomespot: Boolean = false,
        val mixer: Boolean = false,
        var navigationToWebRequired: Boolean = false,
        val addMobileUrl: String? = null,
        val partnerProductId: String? = null,
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Layout: seven strings; price and minPrice, each with a presence int; bullets, footnotes
         * and option groups, each with a presence int and size; the legal list; the type name;
         * five flags; then two strings.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(id)
            dest.writeString(deeplink)
            dest.writeString(earliestPossibleChangeDate)
            dest.writeString(name)
            dest.writeString(subtitle)
            dest.writeString(productInformationSheetUrl)
            dest.writeString(partnerProductIdMissingReason)

            // Example: a Product without a price writes 0 here and moves on to minPrice. With a
            // price, it writes 1 followed by the whole Price block, including any promotions.
            if (price != null) {
                dest.writeInt(1)
                price.writeToParcel(dest, 0)
            } else {
                dest.writeInt(0)
            }

            if (minPrice != null) {
                dest.writeInt(1)
                minPrice.writeToParcel(dest, 0)
            } else {
                dest.writeInt(0)
            }

            if (bullets != null) {
                dest.writeInt(1)
                dest.writeInt(bullets.size)
                bullets.forEach { it.writeToParcel(dest, 0) }
            } else {
                dest.writeInt(0)
            }

            if (footnotes != null) {
                dest.writeInt(1)
                dest.writeInt(footnotes.size)
                footnotes.forEach { it.writeToParcel(dest, 0) }
            } else {
                dest.writeInt(0)
            }

            if (optionGroups != null) {
                dest.writeInt(1)
                dest.writeInt(optionGroups.size)
                optionGroups.forEach { it.writeToParcel(dest, 0) }
            } else {
                dest.writeInt(0)
            }

            // writeStringList writes its own null marker, and createStringArrayList returns null
            // for it, so no separate flag is used.
            dest.writeStringList(legalUsps)
            // type is non-null, so its name is written without a flag, and the reader applies !!
            // and valueOf.
            dest.writeString(type.name)
            dest.writeInt(if (isFlex) 1 else 0)
            dest.writeInt(if (isPromotionalOffer) 1 else 0)
            dest.writeInt(if (isHomespot) 1 else 0)
            dest.writeInt(if (mixer) 1 else 0)
            // The one mutable property is written last among the five flags and is read back into
            // navigationToWebForConfiguringOptionsRequired.
            dest.writeInt(if (navigationToWebRequired) 1 else 0)
            dest.writeString(addMobileUrl)
            dest.writeString(partnerProductId)
        }

        companion object CREATOR : Parcelable.Creator<Product> {
            /**
             * Reads into locals in exactly the write order. Nested prices, bullets, footnotes and
             * option groups are each read by their own CREATOR, which in turn reads their nested
             * content.
             */
            override fun createFromParcel(source: Parcel): Product {
                val id: String?
                val deeplink: String?
                val earliestPossibleChangeDate: String?
                val name: String?
                val subtitle: String?
                val productInformationSheetUrl: String?
                val partnerProductIdMissingReason: String?
                val price: Price?
                val minPrice: Price?
                val bullets: List<Bullet>?
                val footnotes: List<Footnote>?
                val optionGroups: List<OptionGroup>?
                val legalUsps: List<String>?
                val type: ContractType
                val flex: Boolean
                val promotionalOffer: Boolean
                val homespot: Boolean
                val mixer: Boolean
                val navigationToWebForConfiguringOptionsRequired: Boolean
                val addMobileUrl: String?
                val partnerProductId: String?

                id = source.readString()
                deeplink = source.readString()
                earliestPossibleChangeDate = source.readString()
                name = source.readString()
                subtitle = source.readString()
                productInformationSheetUrl = source.readString()
                partnerProductIdMissingReason = source.readString()

                price = if (source.readInt() != 0) Price.createFromParcel(source) else null
                minPrice = if (source.readInt() != 0) Price.createFromParcel(source) else null

                // The size int is present only when the flag was non-zero, so the second readInt
                // must stay inside the condition.
                bullets = if (source.readInt() != 0) MutableList(source.readInt()) {
                    Bullet.createFromParcel(source)
                } else null

                footnotes = if (source.readInt() != 0) MutableList(source.readInt()) {
                    Footnote.createFromParcel(source)
                } else null

                optionGroups = if (source.readInt() != 0) MutableList(source.readInt()) {
                    OptionGroup.createFromParcel(source)
                } else null

                legalUsps = source.createStringArrayList()

                // Throws if the parcel is out of step with the writer, or if it names a constant
                // that ContractType no longer has.
                type = ContractType.valueOf(source.readString()!!)
                flex = source.readInt() != 0
                promotionalOffer = source.readInt() != 0
                homespot = source.readInt() != 0
                mixer = source.readInt() != 0
                navigationToWebForConfiguringOptionsRequired = source.readInt() != 0
                addMobileUrl = source.readString()
                partnerProductId = source.readString()

                return Product(
                    id,
                    deeplink,
                    earliestPossibleChangeDate,
                    name,
                    subtitle,
                    productInformationSheetUrl,
                    partnerProductIdMissingReason,
                    price,
                    minPrice,
                    bullets,
                    footnotes,
                    optionGroups,
                    legalUsps,
                    type,
                    flex,
                    promotionalOffer,
                    homespot,
                    mixer,
                    navigationToWebForConfiguringOptionsRequired,
                    addMobileUrl,
                    partnerProductId
                )
            }

            override fun newArray(size: Int): Array<Product?> {
                return arrayOfNulls(size)
            }

            @JvmStatic
            fun newBuilder(): Builder = Builder()
        }

        /**
         * Collects Product fields. Null flags become false, and a null type becomes POST_PAID.
         */
        class Builder {
            private var id: String? = null
            private var deeplink: String? = null
            private var earliestPossibleChangeDate: String? = null
            private var name: String? = null
            private var subtitle: String? = null
            private var productInformationSheetUrl: String? = null
            private var partnerProductIdMissingReason: String? = null
            private var price: Price? = null
            private var minPrice: Price? = null
            private var bullets: List<Bullet>? = null
            private var footnotes: List<Footnote>? = null
            private var optionGroups: List<OptionGroup>? = null
            private var legalUsps: List<String>? = null
            private var type: ContractType = ContractType.POST_PAID
            private var flex: Boolean = false
            private var promotionalOffer: Boolean = false
            private var homespot: Boolean = false
            private var mixer: Boolean = false
            private var navigationToWebForConfiguringOptionsRequired: Boolean = false
            private var addMobileUrl: String? = null
            private var partnerProductId: String? = null

            fun build(): Product {
                return Product(
                    id,
                    deeplink,
                    earliestPossibleChangeDate,
                    name,
                    subtitle,
                    productInformationSheetUrl,
                    partnerProductIdMissingReason,
                    price,
                    minPrice,
                    bullets,
                    footnotes,
                    optionGroups,
                    legalUsps,
                    type,
                    flex,
                    promotionalOffer,
                    homespot,
                    mixer,
                    navigationToWebForConfiguringOptionsRequired,
                    addMobileUrl,
                    partnerProductId,
                )
            }

            /**
             * Takes a non-null id, unlike the other string setters in this builder.
             */
            fun setId(id: String) = apply { this.id = id }
            fun setDeeplink(deeplink: String?) = apply { this.deeplink = deeplink }
            fun setEarliestPossibleChangeDate(earliestPossibleChangeDate: String?) =
                apply { this.earliestPossibleChangeDate = earliestPossibleChangeDate }

            fun setName(name: String?) = apply { this.name = name }
            fun setSubtitle(subtitle: String?) = apply { this.subtitle = subtitle }
            fun setProductInformationSheetUrl(productInformationSheetUrl: String?) =
                apply { this.productInformationSheetUrl = productInformationSheetUrl }

            fun setPartnerProductIdMissingReason(partnerProductIdMissingReason: String?) =
                apply { this.partnerProductIdMissingReason = partnerProductIdMissingReason }

            fun setPrice(price: Price?) = apply { this.price = price }
            fun setMinPrice(minPrice: Price?) = apply { this.minPrice = minPrice }
            fun setBullets(bullets: List<Bullet>?) = apply { this.bullets = bullets }
            fun setFootnotes(footnotes: List<Footnote>?) = apply { this.footnotes = footnotes }
            fun setOptionGroups(optionGroups: List<OptionGroup>?) =
                apply { this.optionGroups = optionGroups }

            fun setLegalUsps(legalUsps: List<String>?) = apply { this.legalUsps = legalUsps }
            /**
             * Null falls back to POST_PAID, the same default the constructor uses.
             */
            fun setType(type: ContractType?) =
                apply { this.type = type ?: ContractType.POST_PAID }

            fun setFlex(flex: Boolean?) = apply { this.flex = flex ?: false }
            fun setPromotionalOffer(promotionalOffer: Boolean?) =
                apply { this.promotionalOffer = promotionalOffer ?: false }

            fun setHomespot(homespot: Boolean?) = apply { this.homespot = homespot ?: false }
            fun setMixer(mixer: Boolean?) = apply { this.mixer = mixer ?: false }
            fun setAddMobileUrl(addMobileUrl: String?) = apply { this.addMobileUrl = addMobileUrl }
            fun setPartnerProductId(partnerProductId: String?) =
                apply { this.partnerProductId = partnerProductId }
        }
    }

    /**
     * Parcelable promotion with an optional numeric id and three optional strings. Price holds a
     * list of these.
     */
    data class Promotion(
        val id: Long? = null,
        val discountAmount: String? = null,
        val campaignName: String? = null,
        val description: String? = null,
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Example: id = 7 writes the int 1 and then the long 7, while null writes only the int 0.
         * The flag is an int even though the value is a long.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            if (id != null) {
                dest.writeInt(1)
                dest.writeLong(id)
            } else {
                dest.writeInt(0)
            }
            dest.writeString(discountAmount)
            dest.writeString(campaignName)
            dest.writeString(description)
        }

        companion object CREATOR : Parcelable.Creator<Promotion> {
            /**
             * Reads the flag, then the long only when the flag was non-zero, then the three
             * strings in write order.
             */
            override fun createFromParcel(source: Parcel): Promotion {
                val id: Long?
                val discountAmount: String?
                val campaignName: String?
                val description: String?

                id = if (source.readInt() != 0) source.readLong() else null
                discountAmount = source.readString()
                campaignName = source.readString()
                description = source.readString()

                return Promotion(
                    id,
                    discountAmount,
                    campaignName,
                    description,
                )
            }

            override fun newArray(size: Int): Array<Promotion?> {
                return arrayOfNulls(size)
            }

            @JvmStatic
            fun newBuilder() = Builder()
        }

        /**
         * Collects Promotion fields. Every setter accepts null and stores it unchanged.
         */
        class Builder {
            private var id: Long? = null
            private var discountAmount: String? = null
            private var campaignName: String? = null
            private var description: String? = null

            fun build(): Promotion {
                return Promotion(
                    id,
                    discountAmount,
                    campaignName,
                    description,
                )
            }

            fun setId(id: Long?) = apply { this.id = id }
            fun setDiscountAmount(discountAmount: String?) =
                apply { this.discountAmount = discountAmount }

            fun setCampaignName(campaignName: String?) =
                apply { this.campaignName = campaignName }

            fun setDescription(description: String?) = apply { this.description = description }
        }
    }

    /**
     * Holds a type string, an info text and optional options. OptionGroup keeps a list of these.
     */
    data class SubGroup(
        val type: String? = null,
        val infoText: String? = null,
        val options: List<Option>? = null,
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes two strings, then the options list with a presence int and size. Each Option
         * writes its own footnotes and nested Price.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(type)
            dest.writeString(infoText)
            if (options != null) {
                dest.writeInt(1)
                dest.writeInt(options.size)
                options.forEach { it.writeToParcel(dest, 0) }
            } else {
                dest.writeInt(0)
            }
        }

        companion object CREATOR : Parcelable.Creator<SubGroup> {
            override fun createFromParcel(source: Parcel): SubGroup {
                val type: String?
                val infoText: String?
                val options: List<Option>?

                type = source.readString()
                infoText = source.readString()
                // Mirrors the write side: flag, size, then one Option per index.
                options =
                    if (source.readInt() != 0) MutableList(source.readInt()) {
                        Option.createFromParcel(
                            source
                        )
                    } else null

                return SubGroup(
                    type,
                    infoText,
                    options,
                )
            }

            override fun newArray(size: Int): Array<SubGroup?> {
                return arrayOfNulls(size)
            }

            @JvmStatic
            fun newBuilder() = Builder()
        }

        /**
         * Collects SubGroup fields. The setters store their nullable arguments as given.
         */
        class Builder {
            private var type: String? = null
            private var infoText: String? = null
            private var options: List<Option>? = null

            fun setType(type: String?) = apply { this.type = type }
            fun setInfoText(infoText: String?) = apply { this.infoText = infoText }
            fun setOptions(options: List<Option>?) = apply { this.options = options }
            fun build() =
                SubGroup(
                    type,
                    infoText,
                    options,
                )
        }
    }

    /**
     * Holds optional strings, a plain int status, an optional ContractType and a homespot flag.
     */
    data class SuccessorContract(
        val no: String? = null,
        val name: String? = null,
        val startDateService: String? = null,
        val orderDate: String? = null,
        val status: Int = 0,
        val type: ContractType? = null,
        val isHomespot: Boolean = false,
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Layout: four strings, status, the type with its presence int and name, then the flag.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(no)
            dest.writeString(name)
            dest.writeString(startDateService)
            dest.writeString(orderDate)
            // status is a non-null Int with default 0, so it is written without a presence flag.
            dest.writeInt(status)
            if (type != null) {
                dest.writeInt(1)
                dest.writeString(type.name)
            } else {
                dest.writeInt(0)
            }
            dest.writeInt(if (isHomespot) 1 else 0)
        }

        companion object CREATOR : Parcelable.Creator<SuccessorContract> {
            /**
             * Reads the value written from no into the local number, then reads the rest in write
             * order.
             */
            override fun createFromParcel(source: Parcel): SuccessorContract {
                val number: String?
                val name: String?
                val startDateService: String?
                val orderDate: String?
                val status: Int
                val type: ContractType?
                val homespot: Boolean

                number = source.readString()
                name = source.readString()
                startDateService = source.readString()
                orderDate = source.readString()
                status = source.readInt()
                // The !! holds because the writer puts a non-zero flag here only together with a
                // name.
                type =
                    if (source.readInt() != 0) ContractType.valueOf(source.readString()!!) else null
                homespot = source.readInt() != 0

                return SuccessorContract(
                    number,
                    name,
                    startDateService,
                    orderDate,
                    status,
                    type,
                    homespot,
                )
            }

            override fun newArray(size: Int): Array<SuccessorContract?> {
                return arrayOfNulls(size)
            }

            @JvmStatic
            fun newBuilder(): Builder = Builder()
        }

        /**
         * Collects SuccessorContract fields. setNumber fills the constructor's no parameter.
         */
        class Builder {
            private var number: String? = null
            private var name: String? = null
            private var startDateService: String? = null
            private var orderDate: String? = null
            private var status: Int = 0
            private var type: ContractType? = null
            private var homespot: Boolean = false

            fun build(): SuccessorContract {
                return SuccessorContract(
                    number,
                    name,
                    startDateService,
                    orderDate,
                    status,
                    type,
                    homespot,
                )
            }

            fun setNumber(no: String?) = apply { this.number = no }
            fun setName(name: String?) = apply { this.name = name }
            fun setStartDateService(startDateService: String?) =
                apply { this.startDateService = startDateService }

            fun setOrderDate(orderDate: String?) = apply { this.orderDate = orderDate }
            /**
             * Takes a non-null Int, matching the non-null status property.
             */
            fun setStatus(status: Int) = apply { this.status = status }
            fun setType(type: ContractType?) = apply { this.type = type }
            fun setHomespot(homespot: Boolean?) = apply { this.homespot = homespot ?: false }
        }
    }

    /**
     * Collects ChangeTariffData fields. Null product lists become empty lists, null maps become
     * empty maps, and a null allowed flag becomes false.
     */
    class Builder {
        private var tariffChangeAllowed: Boolean = false
        /**
         * Starts at 0, unlike the constructor's default of null. A build() without setResultCode
         * therefore yields resultCode 0, which is written to a parcel as 1 and then 0.
         */
        private var changeTariffResultCode: Int? = 0
        private var changeTariffResultMessage: String? = null
        /**
         * The default current contract is POST_PAID, with every other CurrentContract default.
         */
        private var currentContract: CurrentContract = CurrentContract(type = ContractType.POST_PAID)
        private var prepaidProducts: List<Product> = emptyList()
        private var postpaidProducts: List<Product> = emptyList()
        private var partnerProducts: Map<String, Product> = mutableMapOf()
        private var successorContract: SuccessorContract? = null

        fun build(): ChangeTariffData {
            return ChangeTariffData(
                tariffChangeAllowed,
                changeTariffResultCode,
                changeTariffResultMessage,
                currentContract,
                prepaidProducts,
                postpaidProducts,
                partnerProducts,
                successorContract,
            )
        }

        fun setTariffChangeAllowed(tariffChangeAllowed: Boolean?) = apply { this.tariffChangeAllowed = tariffChangeAllowed ?: false }
        fun setResultCode(resultCode: Int?) = apply { this.changeTariffResultCode = resultCode }
        fun setResultMessage(resultMessage: String?) = apply { this.changeTariffResultMessage = resultMessage }
        fun setCurrentContract(currentContract: CurrentContract) = apply { this.currentContract = currentContract }
        fun setPrepaidProducts(prepaidProducts: List<Product>?) = apply { this.prepaidProducts = prepaidProducts ?: emptyList() }
        fun setPostpaidProducts(postpaidProducts: List<Product>?) = apply { this.postpaidProducts = postpaidProducts ?: emptyList() }
        /**
         * toMutableMap copies the entries into a new map, so later changes to the caller's map do
         * not reach the built data. Null becomes an empty map.
         */
        fun setPartnerProducts(partnerProducts: Map<String, Product>?) = apply { this.partnerProducts = (partnerProducts ?: emptyMap()).toMutableMap() }
        fun setSuccessorContract(successorContract: SuccessorContract?) = apply { this.successorContract = successorContract }
    }

}

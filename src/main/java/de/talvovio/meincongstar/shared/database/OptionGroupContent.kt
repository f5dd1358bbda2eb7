/*
 * Describes an option group: its type, label and name, plus footnotes and info and checkout texts
 * kept separately from any single option. Unlike Option it is not Parcelable and has no Gson key
 * aliases. OptionGroupContentBuilder collects values and build passes them positionally to the
 * constructor.
 */
package de.talvovio.meincongstar.shared.database

import de.talvovio.meincongstar.features.options.mars.OptionGroupType

/**
 * All properties are var, so they can be changed after building. Because equals and hashCode use
 * them, changing one while the object sits in a hash-based collection leaves it in the wrong
 * bucket.
 */
data class OptionGroupContent(
        var groupType: OptionGroupType? = null,
        var label: String? = null,
        var name: String? = null,
        var noOptionFootnotes: List<Footnote>? = null,
        var nullOptionInfoText: String? = null,
        var nullOptionCheckoutText: String? = null,
) {

    companion object {
        @JvmStatic
        fun builder() = OptionGroupContentBuilder()
    }

    class OptionGroupContentBuilder {

        private var groupType: OptionGroupType? = null
        private var label: String? = null
        private var name: String? = null
        private var noOptionFootnotes: List<Footnote>? = null
        private var nullOptionInfoText: String? = null
        private var nullOptionCheckoutText: String? = null

        /**
         * Argument order must match the constructor parameter order, since the nullable types
         * would not catch two swapped Strings.
         */
        fun build() = OptionGroupContent(
                groupType,
                label,
                name,
                noOptionFootnotes,
                nullOptionInfoText,
                nullOptionCheckoutText
        )

        fun groupType(groupType: OptionGroupType?) = apply { this.groupType = groupType }

        fun label(label: String?) = apply { this.label = label }

        fun name(name: String?) = apply { this.name = name }

        fun noOptionFootnotes(noOptionFootnotes: List<Footnote>?) = apply { this.noOptionFootnotes = noOptionFootnotes }

        fun nullOptionInfoText(nullOptionInfoText: String?) =
                apply { this.nullOptionInfoText = nullOptionInfoText }

        fun nullOptionCheckoutText(nullOptionCheckoutText: String?) =
                apply { this.nullOptionCheckoutText = nullOptionCheckoutText }
    }
}

/*
 * Groups an info text with its option group, subgroup and footnotes; a nested builder collects
 * these values through chainable setters and build() copies them into a new instance.
 */
package de.talvovio.meincongstar.shared.database

import de.talvovio.meincongstar.features.options.mars.OptionGroupType
import de.talvovio.meincongstar.features.options.mars.OptionSubGroupType

data class InfoTextContent(
        var subGroupType: OptionSubGroupType? = null,
        var groupType: OptionGroupType? = null,
        var text: String? = null,
        var footnotes: MutableList<Footnote>? = null
) {
    companion object {
        @JvmStatic
        fun builder() = InfoTextContentBuilder()
    }

    class InfoTextContentBuilder {
        private var subGroupType: OptionSubGroupType? = null
        private var groupType: OptionGroupType? = null
        private var text: String? = null
        private var footnotes: MutableList<Footnote>? = null

        /**
         * Each setter returns the same builder so calls can be chained; setters only accept
         * non-null values, so fields never set stay null in the result.
         */
        fun subGroupType(subGroupType: OptionSubGroupType): InfoTextContentBuilder {
            this.subGroupType = subGroupType
            return this
        }

        fun groupType(groupType: OptionGroupType): InfoTextContentBuilder {
            this.groupType = groupType
            return this
        }

        fun text(text: String): InfoTextContentBuilder {
            this.text = text
            return this
        }

        fun footnotes(footnotes: MutableList<Footnote>): InfoTextContentBuilder {
            this.footnotes = footnotes
            return this
        }

        fun build() = InfoTextContent(this.subGroupType, this.groupType, this.text, this.footnotes)

    }
}

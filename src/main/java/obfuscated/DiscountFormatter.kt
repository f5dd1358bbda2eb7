package obfuscated

import de.talvovio.meincongstar.shared.util.FootnoteFormatter

/** The footnotes of the product change's screens, under the name they use. */
typealias Footnote = de.talvovio.meincongstar.shared.database.Footnote

/**
 * Discounts and footnotes as the HTML text of the full-screen dialog; with [withDetailedText] each
 * one under its title.
 */
object DiscountFormatter {
    fun format(footnotes: List<Footnote>, withDetailedText: Boolean): String =
        if (withDetailedText) {
            footnotes.sortedBy { it.indexNumber }
                .joinToString("") { "<h3>${it.title.orEmpty()}</h3><p>${it.description.orEmpty()}</p>" }
        } else {
            FootnoteFormatter.format(footnotes)
        }
}

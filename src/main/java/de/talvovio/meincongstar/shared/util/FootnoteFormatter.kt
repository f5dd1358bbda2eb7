package de.talvovio.meincongstar.shared.util

import de.talvovio.meincongstar.shared.database.Footnote

/**
 * Footnotes as the HTML text of the full-screen dialog: each one a paragraph that starts with its
 * number, in the order of their numbers.
 */
object FootnoteFormatter {

    @JvmStatic
    fun format(footnotes: List<Footnote>): String =
        footnotes.sortedBy { it.indexNumber }
            .joinToString("") { "<p>${it.indexNumber}) ${it.description.orEmpty()}</p>" }
}

package obfuscated

import de.talvovio.meincongstar.core.network.mars.FootnoteDto
import de.talvovio.meincongstar.shared.database.Footnote

/** A footnote of the backend as the app keeps it (the recommendation's legal notes). */
fun FootnoteDto.toDiscountItem(): Footnote = Footnote(indexNumber, title, description, forOption)

/** A discount note of an option or product: the app keeps it as a footnote. */
typealias DiscountItem = Footnote

/*
 * Holds one footnote, numbered by indexNumber, with title defaulting to null.
 */
package de.talvovio.meincongstar.core.network.mars

import androidx.annotation.Keep

@Keep
data class FootnoteDto(
    val indexNumber: Int,
    val title: String? = null,
    val description: String?,
    val forOption: Boolean,
)

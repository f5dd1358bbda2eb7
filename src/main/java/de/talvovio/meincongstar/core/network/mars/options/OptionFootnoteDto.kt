package de.talvovio.meincongstar.core.network.mars.options

import androidx.annotation.Keep

/**
 * A discount note of a bookable option.
 */
@Keep
data class OptionFootnoteDto(
    val title: String? = null,
    val description: String? = null,
)

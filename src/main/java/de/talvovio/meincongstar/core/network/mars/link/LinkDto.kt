package de.talvovio.meincongstar.core.network.mars.link

import androidx.annotation.Keep

/**
 * All fields have defaults, so a missing url leaves null; [text] is what a link list shows.
 */
@Keep
data class LinkDto(
    val url: String? = null,
    val requiresWebtoken: Boolean = false,
    val text: String? = null,
)

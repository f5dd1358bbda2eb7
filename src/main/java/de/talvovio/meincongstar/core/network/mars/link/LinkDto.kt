package de.talvovio.meincongstar.core.network.mars.link

import androidx.annotation.Keep

/**
 * Both fields have defaults, so a missing url leaves null.
 */
@Keep
data class LinkDto(
    val url: String? = null,
    val requiresWebtoken: Boolean = false,
)

package de.talvovio.meincongstar.core.network.mars.postbox

import androidx.annotation.Keep
import java.time.ZonedDateTime

/**
 * A message in the customer's postbox as listed.
 */
@Keep
data class PostBoxMessageDto(
    val id: String,
    val date: ZonedDateTime? = null,
    val subject: String? = null,
)

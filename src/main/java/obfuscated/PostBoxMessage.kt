package obfuscated

import java.time.ZonedDateTime

/**
 * A message of the postbox list: its date as shown and its subject.
 */
data class PostBoxMessage(
    val id: String,
    val date: String,
    val subject: String?,
)

/** A message date as the postbox shows it (24.12.2024); empty when the backend sent none. */
fun ZonedDateTime?.formatDate(): String = this?.format(DateFormatter.formatter).orEmpty()

package obfuscated

import de.talvovio.meincongstar.shared.database.ConnectionDataFormat

/**
 * Whether connection data (the itemised call list) is recorded for a contract, and in which format.
 */
data class ConnectionDataConfig(
    val active: Boolean,
    val format: ConnectionDataFormat,
    val config: String?,
)

/*
 * Connection data settings: an on/off flag, a format string and an optional duration.
 */
package de.talvovio.meincongstar.shared.database

data class ConnectionDataConfig(

    val active: Boolean = false,
    val format: String = "",
    val duration: Int? = null

)

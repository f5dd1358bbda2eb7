/*
 * Carries the connection data active flag and format text, defaulting to inactive.
 */
package de.talvovio.meincongstar.features.connectiondata.data

import androidx.annotation.Keep

@Keep
data class ConnectionDataConfigDto(
    val active: Boolean = false,
    val format: String = "")

package de.talvovio.meincongstar.features.connectiondata.data

import androidx.annotation.Keep

/**
 * Wire format for updating connection data config
 */
@Keep
data class ConnectionDataConfigRequest(
    val connectionDataConfig: ConnectionDataConfigDto)

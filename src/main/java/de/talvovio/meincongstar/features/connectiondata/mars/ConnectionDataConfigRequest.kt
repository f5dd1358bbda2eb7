package de.talvovio.meincongstar.features.connectiondata.mars

/**
 * Request wrapping a [ConnectionDataConfig].
 */
data class ConnectionDataConfigRequest(
        val connectionDataConfig: ConnectionDataConfig)

package de.talvovio.meincongstar.features.connectiondata.mars

/**
 * The config telling whether connection data is active and which format is used for it.
 */
data class ConnectionDataConfig(
        val active: Boolean = false,
        val format: String = "")

package de.talvovio.meincongstar.shared.database

/**
 * Each formatDescription equals its constant's name.
 */
enum class ConnectionDataFormat(val formatDescription: String) {
    NONE("NONE"),
    SHORT("SHORT"),
    FULL("FULL")
}

/*
 * Maps an API format string to a constant by comparing it case-insensitively with each constant's
 * formatDescription, so a null input also gives NONE.
 */
package de.talvovio.meincongstar.shared.database

enum class ConnectionDataFormat(val formatDescription: String) {
    NONE("NONE"),
    SHORT("SHORT"),
    FULL("FULL");

    companion object {
        /** An unknown or empty value is [NONE]. */
        fun fromApiValue(value: String?): ConnectionDataFormat =
            entries.firstOrNull { it.formatDescription.equals(value, ignoreCase = true) } ?: NONE
    }
}

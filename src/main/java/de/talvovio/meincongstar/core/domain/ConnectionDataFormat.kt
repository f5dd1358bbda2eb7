package de.talvovio.meincongstar.core.domain

/**
 * How numbers appear in the itemised call list: not at all, shortened or in full.
 */
enum class ConnectionDataFormat {
    NONE,
    SHORT,
    FULL;

    companion object {
        /** An unknown or empty value is [NONE]. */
        fun fromApiValue(value: String?): ConnectionDataFormat =
            entries.firstOrNull { it.name.equals(value, ignoreCase = true) } ?: NONE
    }
}

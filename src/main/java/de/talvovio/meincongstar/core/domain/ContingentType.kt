package de.talvovio.meincongstar.core.domain

/**
 * What an included allowance of a contract counts, by its backend value.
 */
enum class ContingentType {
    DATA,
    TELEPHONY,
    SMS,
    UNKNOWN;

    companion object {
        /** An unknown value is [UNKNOWN]. */
        fun fromApiValue(value: String?): ContingentType =
            entries.firstOrNull { it.name.equals(value, ignoreCase = true) } ?: UNKNOWN
    }
}

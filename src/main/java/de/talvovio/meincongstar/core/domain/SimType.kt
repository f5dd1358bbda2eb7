package de.talvovio.meincongstar.core.domain

/**
 * The kind of SIM of a contract, by its backend value.
 */
enum class SimType {
    TRIPLE_SIM,
    UNKNOWN;

    /** The backend value; [UNKNOWN] has none. */
    fun apiValue(): String? = if (this == UNKNOWN) null else name

    companion object {
        /** An unknown or missing value is [UNKNOWN]. */
        fun fromApiValue(value: String?): SimType =
            entries.firstOrNull { it.name.equals(value, ignoreCase = true) } ?: UNKNOWN
    }
}

package de.talvovio.meincongstar.core.domain

/**
 * The product family of a tariff, by its backend value.
 */
enum class ProductCluster {
    MOBILE,
    UNKNOWN;

    companion object {
        /** An unknown or missing value is [UNKNOWN]. */
        fun fromApiValue(value: String?): ProductCluster =
            entries.firstOrNull { it.name.equals(value, ignoreCase = true) } ?: UNKNOWN
    }
}

package de.talvovio.meincongstar.core.domain

/**
 * The billing kind of a tariff, by its backend value.
 */
enum class ProductType {
    PRE_PAID,
    POST_PAID,
    FIXED,
    UNKNOWN;

    companion object {
        /** Underscores don't count ("PREPAID" is [PRE_PAID]); an unknown or missing value is [UNKNOWN]. */
        fun fromValue(value: String?): ProductType = fromApiValue(value)

        fun fromApiValue(value: String?): ProductType =
            entries.firstOrNull { it.name.replace("_", "").equals(value?.replace("_", ""), ignoreCase = true) } ?: UNKNOWN
    }
}

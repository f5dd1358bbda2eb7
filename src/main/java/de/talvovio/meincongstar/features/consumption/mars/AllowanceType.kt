package de.talvovio.meincongstar.features.consumption.mars

/**
 * Whether an allowance is a flat rate or limited to a number of units.
 */
enum class AllowanceType {
    FLATRATE,
    LIMITED
}

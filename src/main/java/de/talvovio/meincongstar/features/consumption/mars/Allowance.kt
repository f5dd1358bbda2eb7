package de.talvovio.meincongstar.features.consumption.mars

/**
 * What a tariff includes for one kind of use; [limit] counts units (SMS, minutes) and matters
 * only for a [AllowanceType.LIMITED] allowance.
 */
data class Allowance(
    val type: AllowanceType,
    val limit: Int = 0
)

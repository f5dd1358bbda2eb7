package obfuscated

import java.time.LocalDate

/**
 * The yearly growing data contingent of a contract.
 */
data class GbPlusGrowth(
    val startDate: LocalDate?,
    val nextUpgradeDate: LocalDate?,
    val yearlyContingentUpgrade: Long,
    val totalContingent: Long,
)

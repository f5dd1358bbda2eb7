/*
 * Optional display values for a consumption card; usedAmountLabelId is the only field that is not
 * a string.
 */
package obfuscated

data class ConsumptionCardMetaInfoData(
    val remainingTimeValue: String? = null,
    val lastActiveDayDisplayValue: String? = null,
    val usedAmount: String? = null,
    val usedAmountLabelId: Int? = null,
    val estimatedConsumption: String? = null,
    val lastUpdated: String? = null
)

package obfuscated

/**
 * What the data card shows of one pass: its title, the volume left as value and unit, the share
 * left for the bar, the pass's whole volume and the time left; the meta line's values and an info
 * text (a warning, e.g. little volume left) are optional.
 */
data class DataConsumptionCardData(
    val title: String?,
    val remainingVolume: String,
    val unit: String,
    val consumptionPercent: Float,
    val initialVolumeDescription: String,
    val remainingTime: String?,
    val lastActiveDay: String? = null,
    val estimatedConsumption: String? = null,
    val lastUpdated: String? = null,
    val infoText: String? = null,
    val isInfoWarning: Boolean = false,
)

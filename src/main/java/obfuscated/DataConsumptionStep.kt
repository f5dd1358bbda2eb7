package obfuscated

/** A step of a pass's volume (its cumulative size in bytes). */
data class DataConsumptionStep(val bytes: Long)

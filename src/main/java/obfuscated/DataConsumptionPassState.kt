/*
 * Pairs the data consumption card values, which may be null, with the pass configuration.
 */
package obfuscated

data class DataConsumptionPassState(
    val values: DataConsumptionCardData?,
    val config: DataConsumptionPassConfig
)

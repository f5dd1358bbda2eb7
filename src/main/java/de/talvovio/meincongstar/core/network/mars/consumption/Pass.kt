/*
 * Describes one pass, giving its volumes both as display strings and as byte counts. Numeric
 * fields default to 0 and most others to null or false.
 */
package de.talvovio.meincongstar.core.network.mars.consumption

import androidx.annotation.Keep

/**
 * lowDataWarning has no default, so every constructor call must pass it, even as null.
 */
@Keep
data class Pass(
    val passName: String? = null,
    val usedVolume: String? = null,
    val expectedConsumption: String? = null,
    val initialVolume: String? = null,
    val percentageConsumption: Int? = null,
    val usedBytes: Long = 0,
    val initialVolumeBytes: Long = 0,
    val downloadBandwidth: String? = null,
    val expiryTimestamp: Long = 0,
    val lastUpdateTimestamp: Long = 0,
    val messagingOption: Boolean = false,
    val speedStepDown: Boolean = false,
    val steps: List<Step>? = null,
    val type: String? = null,
    val lowDataWarning: Boolean?
)

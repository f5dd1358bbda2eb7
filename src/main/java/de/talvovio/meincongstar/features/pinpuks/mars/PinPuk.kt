package de.talvovio.meincongstar.features.pinpuks.mars

/**
 * The PIN and PUK codes of one SIM card of the contract.
 */
data class PinPuk(
    val pin1: String?,
    val puk1: String?,
    val pin2: String?,
    val puk2: String?
)

package de.talvovio.meincongstar.core.network.mars.esim

import androidx.annotation.Keep

/**
 * The eSIM profile of a contract, answered for devices with or without eSIM support: a device
 * that supports eSIM gets the [activationCode] its eSIM setup takes, any other the address of the
 * page with the profile's QR code ([qrCodeUrl]).
 */
@Keep
class ESimDto(
    val activationCode: String? = null,
    val qrCodeUrl: String? = null,
)

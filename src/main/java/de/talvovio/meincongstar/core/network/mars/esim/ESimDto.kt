package de.talvovio.meincongstar.core.network.mars.esim

import androidx.annotation.Keep

/**
 * The eSIM profile of a contract, answered for devices with or without eSIM support.
 */
@Keep
class ESimDto

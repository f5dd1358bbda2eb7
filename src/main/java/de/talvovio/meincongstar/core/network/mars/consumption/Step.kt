/*
 * Holds one step's byte count, which is 0 when not supplied.
 */
package de.talvovio.meincongstar.core.network.mars.consumption

import androidx.annotation.Keep

@Keep
data class Step(val bytes: Long = 0)

/*
 * Lists the possible SIM roles, with UNKNOWN as the last entry.
 */
package de.talvovio.meincongstar.core.network.mars.simcard

import androidx.annotation.Keep

@Keep
enum class SimRole {
    MAIN_CARD,
    MULTI_CARD,
    BUNDLED_CARD,
    UNKNOWN;

    companion object
}

/*
 * Holds the description text of one legal bullet, which AvailableOptionDto lists under
 * legalInfoBullets.
 */
package de.talvovio.meincongstar.core.network.mars.options

import androidx.annotation.Keep

@Keep
data class LegalBulletDto(
    val description: String,
)

package de.talvovio.meincongstar.core.network.mars

import androidx.annotation.Keep

/**
 * Kept through shrinking, so property names must match the payload keys.
 */
@Keep
data class MsisdnDto(
    val areaCode: String,
    val cli: String
) {
    /** The parts under the names the win-back deep link reads. */
    val prefix: String get() = areaCode
    val number: String get() = cli

    /** The number laid out by [pattern], which takes the area code first, then the rest. */
    fun format(pattern: String): String = pattern.format(areaCode, cli)
}

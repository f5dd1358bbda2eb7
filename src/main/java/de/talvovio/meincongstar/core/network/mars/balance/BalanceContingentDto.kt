/*
 * Holds one allowance: its included amount (default 0), type string and exhausted flag (default
 * false).
 */
package de.talvovio.meincongstar.core.network.mars.balance

import androidx.annotation.Keep

@Keep
data class BalanceContingentDto(
    val included: Int? = 0,
    val type: String? = null,
    val exhausted: Boolean = false
)

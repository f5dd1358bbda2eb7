package de.talvovio.meincongstar.features.changetariff

import de.talvovio.meincongstar.features.contracts.mars.ContractType

/**
 * The short name of a contract type in the tracked tariff change scenarios, e.g. "pre2post" for a
 * change from prepaid to postpaid.
 */
fun ContractType.toShortString(): String = when (this) {
    ContractType.PRE_PAID -> "pre"
    ContractType.POST_PAID -> "post"
}

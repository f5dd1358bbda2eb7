/*
 * Models a contract summary's optional links; any link left unset is null, and @Keep stops code
 * shrinking from removing or renaming these classes.
 */
package de.talvovio.meincongstar.core.network.mars.contracts

import androidx.annotation.Keep

@Keep data class ContractSummaryLinksDto(
    val mgm: ContractSummaryLinkDto? = null,
    val orderStatus: ContractSummaryLinkDto? = null,
    val orderStatusWebviewContent: ContractSummaryLinkDto? = null,
    val pwResetWebviewContent: ContractSummaryLinkDto? = null,
    val unlockSimCard: ContractSummaryLinkDto? = null,
    val retryMnpIn: ContractSummaryLinkDto? = null,
) {
    /**
     * Defaults leave url null and requiresWebtoken false when a value is not given.
     */
    @Keep data class ContractSummaryLinkDto(
        val url: String? = null,
        val requiresWebtoken: Boolean = false
    )
}

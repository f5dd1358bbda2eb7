package de.talvovio.meincongstar.core.network.mars.contracts

import androidx.annotation.Keep
import de.talvovio.meincongstar.features.main.mars.Status
import de.talvovio.meincongstar.core.network.mars.MsisdnDto
import java.time.LocalDate

/**
 * Summary of a contract, ordered by the sort order of its state.
 */
@Keep
data class ContractSummaryDto @JvmOverloads constructor(
    val id: String,
    val type: String? = null,
    val msisdn: MsisdnDto? = null,
    val canActivateSim: Boolean = false,
    val product: ProductSummaryDto,
    var simType: String?,
    val state: Status,
    val contractNumber: String,
    val startDate: LocalDate? = null,
    val endDate: LocalDate? = null,
    val offerNewContract: Boolean? = false,
    val links: ContractSummaryLinksDto? = null,
    val offerNewContractHotline: String? = null,
): Comparable<ContractSummaryDto> {
    /**
     * Orders only by state.sortOrder, so two contracts in the same state compare as 0 even when
     * data-class equality differs.
     */
    override fun compareTo(other: ContractSummaryDto) = state.sortOrder.compareTo(other.state.sortOrder)

    /**
     * Depends only on the contract's state; no other field affects the result.
     */
    fun isAdministrable(): Boolean {
        return state.isAdministrable()
    }

    /**
     * Only a contract the customer can administer can be chosen as the selected one.
     */
    val isSelectable: Boolean
        get() = isAdministrable()

    /** The contract's id, under the name the win-back deep link reads. */
    val contractId: String get() = id

    /** The contract offers the win-back offer (a new contract at its end). */
    val winbackAvailable: Boolean? get() = offerNewContract

    /** How a list of contracts names this one: the product and, when known, its phone number. */
    val displayName: String
        get() = msisdn?.let { "${product.title} (${it.areaCode} ${it.cli})" } ?: product.title
}

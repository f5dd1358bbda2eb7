/*
 * Holds one contract's summary as an immutable value, built either through the constructor with
 * its defaults or through the nested builder. Lists of summaries sort by product state through
 * compareTo, and isAdministrable reads its answer from that same state. The builder keeps mutable
 * copies of every field and hands them to the constructor in declaration order when build is
 * called.
 */
package de.talvovio.meincongstar.features.contracts.mars

import de.talvovio.meincongstar.features.main.mars.MSISDN
import de.talvovio.meincongstar.features.main.mars.Status
import org.threeten.bp.LocalDate

data class ContractSummary
/**
 * JvmOverloads gives Java callers constructor overloads that can leave off trailing arguments,
 * which then take the defaults listed here.
 */
@JvmOverloads constructor(
    val id: String? = null,
    val msisdn: MSISDN? = null,
    val canActivateSim: Boolean = false,
    val productName: String? = null,
    val productState: Status? = null,
    val contractNumber: String? = null,
    val customerNumber: String? = null,
    val startDate: LocalDate? = null,
    val endDate: LocalDate? = null,
    val type: ContractType? = null,
    val offerNewContract: Boolean = false
) : Comparable<ContractSummary> {

    /**
     * Returns true when the product state marks this contract as
     * administrable, false when there is no product state.
     */
    val isAdministrable: Boolean
        get() = productState?.isAdministrable ?: false

    // Sorting with this puts contracts without a state first, then the rest ascending by their
    // state's sortOrder. Two summaries with equal sortOrder return 0 even when their other fields
    // differ, so this ordering does not match equals.
    override fun compareTo(other: ContractSummary): Int = when {
        // A contract with no product state sorts before one that has a product state; two
        // contracts without product states compare equal.
        productState == null && other.productState == null -> 0
        productState == null -> -1
        other.productState == null -> 1
        else -> productState.sortOrder compareTo other.productState.sortOrder
    }

    companion object {

        /**
         * JvmStatic lets Java code call ContractSummary.builder() directly, without going through
         * Companion.
         */
        @JvmStatic
        fun builder(): ContractSummaryBuilder {
            return ContractSummaryBuilder()
        }
    }

    // Each setter stores its value and returns the same builder, so calls chain; setters may be
    // called in any order and repeated, and the last value wins.
    class ContractSummaryBuilder {
        /**
         * Unlike the constructor default of null, the id starts as an empty string, so a summary
         * built without calling id has a non-null, empty id.
         */
        private var id: String = ""
        private var canActivateSim: Boolean = false
        private var msisdn: MSISDN? = null
        private var productName: String? = null
        private var productState: Status? = null
        private var contractNumber: String? = null
        private var customerNumber: String? = null
        private var startDate: LocalDate? = null
        private var endDate: LocalDate? = null
        private var type: ContractType? = null
        private var offerNewContract: Boolean = false

        fun id(id: String): ContractSummaryBuilder {
            this.id = id
            return this
        }

        fun canActivateSim(canActivateSim: Boolean): ContractSummaryBuilder {
            this.canActivateSim = canActivateSim
            return this
        }

        fun msisdn(msisdn: MSISDN): ContractSummaryBuilder {
            this.msisdn = msisdn
            return this
        }

        fun productName(productName: String): ContractSummaryBuilder {
            this.productName = productName
            return this
        }

        fun productState(productState: Status): ContractSummaryBuilder {
            this.productState = productState
            return this
        }

        fun contractNumber(contractNumber: String): ContractSummaryBuilder {
            this.contractNumber = contractNumber
            return this
        }

        fun customerNumber(customerNumber: String): ContractSummaryBuilder {
            this.customerNumber = customerNumber
            return this
        }

        fun startDate(startDate: LocalDate): ContractSummaryBuilder {
            this.startDate = startDate
            return this
        }

        fun endDate(endDate: LocalDate): ContractSummaryBuilder {
            this.endDate = endDate
            return this
        }

        /**
         * This is the only setter that accepts null, so an earlier type can be cleared.
         */
        fun type(type: ContractType?): ContractSummaryBuilder {
            this.type = type
            return this
        }

        fun offerNewContract(offerNewContract: Boolean): ContractSummaryBuilder {
            this.offerNewContract = offerNewContract
            return this
        }

        /**
         * Each call makes a new summary from the current builder values, so the builder can be
         * changed and built again without affecting summaries already returned.
         */
        fun build(): ContractSummary {
            return ContractSummary(
                id,
                msisdn,
                canActivateSim,
                productName,
                productState,
                contractNumber,
                customerNumber,
                startDate,
                endDate,
                type,
                offerNewContract
            )
        }

        override fun toString(): String {
            return "ContractSummary.ContractSummaryBuilder(id=" + this.id + ", canActivateSim=" + this.canActivateSim + ", msisdn=" + this.msisdn + ", productName=" + this.productName + ", productState=" + this.productState + ", contractNumber=" + this.contractNumber + ", customerNumber=" + this.customerNumber + ", startDate=" + this.startDate + ", endDate=" + this.endDate + ", type=" + this.type + ", offerNewContract=" + this.offerNewContract + ")"
        }
    }
}

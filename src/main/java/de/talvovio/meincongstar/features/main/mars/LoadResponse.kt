/*
 * Carries the optional contract and customer returned by a load, and either field may be null.
 * Instances come from the constructor or from a fluent builder that collects the two parts and
 * then builds them.
 */
package de.talvovio.meincongstar.features.main.mars

import de.talvovio.meincongstar.shared.database.Contract
import de.talvovio.meincongstar.shared.database.Customer

data class LoadResponse(val contract: Contract? = null, val customer: Customer? = null) {

    companion object {
        @JvmStatic
        fun builder() = LoadResponseBuilder()
    }

    /**
     * Each setter stores its value and returns the same builder so calls chain; a part never set
     * stays null in the built response.
     */
    class LoadResponseBuilder {

        private var contract: Contract? = null
        private var customer: Customer? = null

        fun contract(contract: Contract): LoadResponseBuilder {
            this.contract = contract
            return this
        }

        fun customer(customer: Customer): LoadResponseBuilder {
            this.customer = customer
            return this
        }

        fun build(): LoadResponse {
            return LoadResponse(contract, customer)
        }

        /**
         * Prints both held values in the same shape as a data class, including null when a part
         * was never set.
         */
        override fun toString(): String {
            return "LoadResponse.LoadResponseBuilder(contract=" + this.contract + ", customer=" + this.customer + ")"
        }
    }
}

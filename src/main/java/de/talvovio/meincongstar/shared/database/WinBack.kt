/*
 * Holds one win-back record: a phone number, whether a new contract is offered, a hotline, a
 * requested end date and an MSISDN. It can be built either through the constructor or through the
 * builder that the static-style builder() returns. The builder's setters each store one value and
 * return the same builder for chaining, and build() then passes every stored value to the
 * constructor.
 */
package de.talvovio.meincongstar.shared.database

import de.talvovio.meincongstar.features.main.mars.MSISDN
import org.threeten.bp.LocalDate

data class WinBack @JvmOverloads constructor(
        var phoneNumber: String? = "",
        var offerNewContract: Boolean?,
        var offerNewContractHotline: String? = "",
        var endDateRequested: LocalDate? = null,
        var msisdn: MSISDN? = null
) {

    /**
     * Returns the raw nullable field, so callers must handle null as well as true and false.
     */
    fun isOfferNewContract(): Boolean? {
        return offerNewContract
    }

    /**
     * Unset builder fields differ from the constructor defaults: phoneNumber and the hotline stay
     * null rather than "", and offerNewContract is false rather than absent.
     */
    class WinBackBuilder {
        private var phoneNumber: String? = null
        private var offerNewContract: Boolean = false
        private var offerNewContractHotline: String? = null
        private var endDateRequested: LocalDate? = null
        private var msisdn: MSISDN? = null

        /**
         * Passes all five fields explicitly, so none of the constructor defaults take effect, and
         * every call yields a new WinBack.
         */
        fun build(): WinBack {
            return WinBack(phoneNumber, offerNewContract, offerNewContractHotline, endDateRequested, msisdn)
        }

        fun endDateRequested(endDateRequested: LocalDate): WinBackBuilder {
            this.endDateRequested = endDateRequested
            return this
        }

        fun msisdn(msisdn: MSISDN): WinBackBuilder {
            this.msisdn = msisdn
            return this
        }

        fun offerNewContract(offerNewContract: Boolean): WinBackBuilder {
            this.offerNewContract = offerNewContract
            return this
        }

        fun offerNewContractHotline(offerNewContractHotline: String): WinBackBuilder {
            this.offerNewContractHotline = offerNewContractHotline
            return this
        }

        fun phoneNumber(phoneNumber: String): WinBackBuilder {
            this.phoneNumber = phoneNumber
            return this
        }

        override fun toString(): String {
            return "WinBack.WinBackBuilder(phoneNumber=" + phoneNumber + ", offerNewContract=" + offerNewContract +
                    ", offerNewContractHotline=" + offerNewContractHotline + ", endDateRequested=" + endDateRequested +
                    ", msisdn=" + msisdn + ")"
        }
    }

    companion object {
        @JvmStatic
        fun builder(): WinBackBuilder {
            return WinBackBuilder()
        }
    }
}

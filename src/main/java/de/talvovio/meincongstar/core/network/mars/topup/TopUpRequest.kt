package de.talvovio.meincongstar.core.network.mars.topup

import com.google.gson.annotations.SerializedName

/**
 * A top-up of a prepaid contract (TopUpApi): an amount debited from a bank account (a newly given
 * one goes along with the first top-up), or a cash code from a voucher.
 */
data class TopUpRequest(
    val amount: Amount? = null,
    val paymentMethod: Type,
    val bankAccount: BankAccount? = null,
    val cashcodeCardNumber: String? = null,
) {

    enum class Type {
        INSTANT_TOPUP,
        CASHCODE_TOPUP
    }

    /** The amounts offered; sent as "15.00", shown as [displayValue] "15". */
    enum class Amount(val displayValue: String) {
        @SerializedName("15.00")
        FIFTEEN("15"),

        @SerializedName("30.00")
        THIRTY("30"),

        @SerializedName("50.00")
        FIFTY("50");

        companion object {
            /** The amount shown as [displayValue]; null for any other text. */
            fun byName(displayValue: String?): Amount? = entries.firstOrNull { it.displayValue == displayValue }
        }
    }

    data class BankAccount(
        val iban: String,
        val bic: String,
    )
}

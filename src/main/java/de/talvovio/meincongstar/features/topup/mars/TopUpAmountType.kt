/*
 * Fixed top-up amounts. Gson writes each one by its two-decimal serialized name, while
 * displayValue holds the plain text that from() matches against.
 */
package de.talvovio.meincongstar.features.topup.mars

import com.google.gson.annotations.SerializedName

enum class TopUpAmountType(val displayValue: String) {

    @SerializedName("15.00")
    FIFTEEN("15"),

    @SerializedName("30.00")
    THIRTY("30"),

    @SerializedName("50.00")
    FIFTY("50");

    companion object {

        /**
         * Matches displayValue exactly, so "15" gives FIFTEEN, but "15.00", any unknown text or
         * null gives null.
         */
        fun from(amount: String?): TopUpAmountType? {
            for (topUpAmountType in values()) {
                if (topUpAmountType.displayValue == amount) {
                    return topUpAmountType
                }
            }
            return null
        }
    }
}

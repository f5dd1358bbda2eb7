/*
 * Groups bank, status and PayPal data; only bankAccount lacks a default value.
 */
package de.talvovio.meincongstar.core.network.mars.payment

import androidx.annotation.Keep

@Keep
data class PaymentInformationDto(
    var bankAccount: BankAccountDto?,
    var status: PaymentInformationStatusDto? = null,
    val payPalAccount: PayPalAccountDto? = null
)

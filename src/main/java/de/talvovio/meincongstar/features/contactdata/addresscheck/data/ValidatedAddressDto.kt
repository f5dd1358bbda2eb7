/*
 * An address together with a flag that says whether it counts as validated.
 */
package de.talvovio.meincongstar.features.contactdata.addresscheck.data

import androidx.annotation.Keep

@Keep
data class ValidatedAddressDto(
    val street: String,
    val houseNumber: String,
    val zip: String,
    val city: String,
    val validated: Boolean
)

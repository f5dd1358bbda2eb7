/*
 * One address that an address check proposes, with its street, house number, zip, city and
 * matching quality.
 */
package de.talvovio.meincongstar.features.contactdata.addresscheck.data

import androidx.annotation.Keep

@Keep
data class AddressProposalDto(

    val matchingQuality: Float = -1f,
    val street: String,
    val houseNumber: String,
    val zip: String,
    val city: String
)

/*
 * Holds the addresses that an address check proposes, read from the JSON key matchingAddresses,
 * and empty by default.
 */
package de.talvovio.meincongstar.features.contactdata.addresscheck.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AddressCheckResponse(

    @SerializedName("matchingAddresses")
    var addressProposals: List<AddressProposalDto> = emptyList()
)

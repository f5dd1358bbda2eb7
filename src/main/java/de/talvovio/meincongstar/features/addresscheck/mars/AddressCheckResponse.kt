/*
 * Gson maps the JSON key matchingAddresses onto addressProposals, which defaults to an empty list.
 */
package de.talvovio.meincongstar.features.addresscheck.mars

import com.google.gson.annotations.SerializedName

data class AddressCheckResponse(
    @SerializedName("matchingAddresses")
    var addressProposals: List<AddressProposal> = emptyList()
)

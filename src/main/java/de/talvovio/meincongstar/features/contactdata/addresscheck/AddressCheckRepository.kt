/*
 * Asks the contact data API to check an address and turns the reply into either an exact match or
 * a list of proposals. The network call runs on the IO dispatcher, and the status code and body
 * are read afterwards. A 204 with no body gives no match and an empty list. A single proposal with
 * quality 1.0 gives an exact match and an empty list. Any other reply gives null and every mapped
 * proposal.
 */
package de.talvovio.meincongstar.features.contactdata.addresscheck

import de.talvovio.meincongstar.features.contactdata.addresscheck.data.AddressCheckRequest
import de.talvovio.meincongstar.features.contactdata.addresscheck.data.AddressCheckResponse
import javax.inject.Inject
import kotlinx.coroutines.withContext
import de.talvovio.meincongstar.features.addresscheck.AddressToCheck as Address
import de.talvovio.meincongstar.features.addresscheck.mars.AddressProposal
import obfuscated.AddressData
import obfuscated.AppDispatchers
import obfuscated.ContactDataApi

class AddressCheckRepository @Inject constructor(
    private val contactDataApi: ContactDataApi,
) {

    /**
     * Calls address check endpoint to get a proposal for the given address.
     */
    suspend fun checkAddress(
        address: Address
    ): Pair<AddressData?, List<AddressProposal>> {
        // The blocking API call runs off the caller's thread, and the returned response wrapper is
        // read after the switch back.
        val body = withContext(AppDispatchers.io) {
            contactDataApi.checkAddress(
                AddressCheckRequest(
                    address = address,
                )
            )
        }

        val response: AddressCheckResponse? = body.body()
        // When no content is returned, return nothing to continue.
        if (body.code() == 204 && response == null) {
            return null to emptyList()
        }

        val addressProposals = response!!
            .addressProposals
            .map {
                AddressProposal(
                    matchingQuality = it.matchingQuality,
                    street = it.street,
                    houseNumber = it.houseNumber,
                    zip = it.zip,
                    city = it.city
                )
            }

        // Only one proposal at exactly 1.0f counts as exact. One proposal at 0.95f, or two at
        // 1.0f, leave this null, so the caller gets the proposals to choose from.
        val exactMatch = if (addressProposals.size == 1 && addressProposals[0].matchingQuality == 1.0f) {
            AddressData(
                addressProposal = addressProposals[0],
                exactMatch = true
            )
        } else {
            null
        }

        return exactMatch to if (exactMatch != null) emptyList() else addressProposals
    }
}

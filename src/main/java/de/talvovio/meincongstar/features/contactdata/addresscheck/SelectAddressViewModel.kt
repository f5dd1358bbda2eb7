/*
 * Builds the fixed UI state for choosing between the address the user entered and the addresses
 * proposed by the check. The original address, the proposals and an optional tracking event are
 * read once from saved state during construction. Both address entries must be present, or
 * construction fails. Each address goes through toProposalState. The original gets a fixed id and
 * each proposal gets its list index. The screen sets resultCallback after creation.
 */
package de.talvovio.meincongstar.features.contactdata.addresscheck

import androidx.compose.ui.text.buildAnnotatedString
import androidx.lifecycle.SavedStateHandle
import de.talvovio.libs.navigation.NavController
import obfuscated.ScreenState
import de.talvovio.meincongstar.core.tracking.Tracking
import obfuscated.BaseViewModel
import de.talvovio.meincongstar.shared.network.Address as AddressSource
import de.talvovio.meincongstar.features.addresscheck.mars.AddressProposal
import javax.inject.Inject as Inject2
import de.talvovio.penny.R
import kotlinx.collections.immutable.toImmutableList

class SelectAddressViewModel @Inject2 constructor(
    val navController: NavController,
    savedStateHandle: SavedStateHandle,
) : BaseViewModel() {
    companion object {
        /**
         * The street line is "street houseNumber". The second line is the highlighted zip, a
         * space, then the city, so zip 10115 and city Berlin give "10115 Berlin".
         */
        fun toProposalState(
            address: AddressSource,
            proposalId: String,
        ): AddressProposalState {
            val zipAndCity = buildAnnotatedString {
                append(
                    AddressHighlighter.highlight(
                        address.zip,
                        null,
                    ),
                )
                append(" ${address.city}")
            }

            return AddressProposalState(
                streetAndHouseNumber = "${address.street} ${address.houseNumber}",
                zipAndCity = zipAndCity,
                id = proposalId,
            )
        }
    }

    var resultCallback: ScreenState? = null

    val originalAddress: AddressSource = savedStateHandle["argument_original_address"]!!
    val proposedAddresses: List<AddressProposal> = savedStateHandle["argument_proposed_addresses"]!!
    val trackingViewEvent: Tracking.ViewEvent? = savedStateHandle["argument_tracking_view_event"]

    val originalAddressHeadline: Int = R.string.address_check_original_address_headline

    /**
     * An empty proposal list switches to the hint text written for that case.
     */
    val hintText: Int = if (proposedAddresses.isNotEmpty()) {
        R.string.address_check_hint
    } else {
        R.string.address_check_hint_no_proposals
    }

    /**
     * Proposal ids are their positions as strings ("0", "1", …), so they never equal the
     * original's id.
     */
    val uiState: SelectAddressUiState = SelectAddressUiState(
        original = toProposalState(
            address = originalAddress,
            proposalId = "original address"
        ),
        proposals = proposedAddresses
            .mapIndexed { index, proposal ->
                toProposalState(
                    address = proposal,
                    proposalId = index.toString(),
                )
            }
            .toImmutableList(),
        hintText = hintText,
        originalAddressHeadline = originalAddressHeadline,
    )
}

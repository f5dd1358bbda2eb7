package de.talvovio.meincongstar.features.contactdata.addresscheck

import androidx.annotation.StringRes
import kotlinx.collections.immutable.ImmutableList

/** The address check sheet: the entered address, the proposals of the check and the hint above them. */
data class SelectAddressUiState(
    val original: AddressProposalState,
    val proposals: ImmutableList<AddressProposalState>,
    @StringRes val hintText: Int,
    @StringRes val originalAddressHeadline: Int,
)

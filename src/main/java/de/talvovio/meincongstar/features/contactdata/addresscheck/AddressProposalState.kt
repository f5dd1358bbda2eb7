/*
 * Display form of one selectable address with its id, plus the two events the selection sheet
 * sends: an address picked or the sheet dismissed.
 */
package de.talvovio.meincongstar.features.contactdata.addresscheck

import androidx.compose.ui.text.AnnotatedString

data class AddressProposalState(
    val streetAndHouseNumber: String,
    val zipAndCity: AnnotatedString,
    val id: String,
) {
    sealed class AddressProposalEvent {
        data class AddressSelected(val address: AddressProposalState) : AddressProposalEvent()
        data object BottomSheetDismissed : AddressProposalEvent()
    }
}

package obfuscated

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

import de.talvovio.meincongstar.features.addresscheck.mars.AddressProposal
import de.talvovio.meincongstar.shared.network.Address

/**
 * An address of the contact data form and whether the address check has confirmed it: typed in,
 * the check's exact match, or the one the user picked among the check's proposals.
 */
@Parcelize
data class AddressData(
    val street: String,
    val houseNumber: String,
    val zip: String,
    val city: String,
    val isValidated: Boolean,
) : Parcelable {
    /** The check's proposal; an exact match counts as validated. */
    constructor(addressProposal: AddressProposal, exactMatch: Boolean) :
        this(addressProposal.street, addressProposal.houseNumber, addressProposal.zip, addressProposal.city, exactMatch)

    /** The address picked on the address check screen; a proposal (modified) counts as validated. */
    constructor(address: Address, modified: Boolean) :
        this(address.street, address.houseNumber, address.zip, address.city, modified)
}

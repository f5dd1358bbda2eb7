/*
 * Holds the state of the address-check screen, all computed once at construction from the saved
 * state: the user's original address, the proposals, and an optional tint color resource. Each
 * proposal is copied with the standard icon and the resolved tint, and the original input becomes
 * a separate proposal with the unknown-address icon. The title and description strings switch to
 * their no-match variants when there are no proposals. List clicks arrive through onItemClick,
 * which tracks accept or deny and publishes a ValidatedAddress for the activity to finish with.
 */
package de.talvovio.meincongstar.features.addresscheck

import android.content.res.Resources
import android.view.View
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import de.talvovio.injection.ViewModelInject
import de.talvovio.livedata.SingleLiveEvent
import de.talvovio.meincongstar.features.addresscheck.SelectAddressActivity.Companion.INTENT_EXTRA_ORIGINAL_ADDRESS
import de.talvovio.meincongstar.features.addresscheck.SelectAddressActivity.Companion.INTENT_EXTRA_PROPOSED_ADDRESSES
import de.talvovio.meincongstar.features.addresscheck.SelectAddressActivity.Companion.INTENT_EXTRA_TINT_COLOR
import de.talvovio.meincongstar.features.addresscheck.mars.AddressProposal
import de.talvovio.meincongstar.features.addresscheck.mars.ValidatedAddress
import de.talvovio.meincongstar.shared.ui.list.ItemClickListener
import de.talvovio.meincongstar.shared.network.Address
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.tracking.ViewAndEventTracking
import de.talvovio.penny.R

class SelectAddressViewModel @ViewModelInject constructor(
    private val resources: Resources,
    private val viewAndEventTracking: ViewAndEventTracking,
    savedStateHandle: SavedStateHandle
) : ViewModel(), ItemClickListener<AddressProposal> {

    /**
     * Both extras are required, so a missing value throws when the view model is created.
     */
    private val originalAddress = savedStateHandle.get<Address>(INTENT_EXTRA_ORIGINAL_ADDRESS)!!
    private val proposals: List<AddressProposal> =
        savedStateHandle.get<List<AddressProposal>>(INTENT_EXTRA_PROPOSED_ADDRESSES)!!
    /**
     * This is a color resource id, not a color value. It falls back to R.color.address_check_icon
     * and is turned into an ARGB int via ResourcesCompat.getColor below.
     */
    private val tintColor = savedStateHandle.get<Int>(INTENT_EXTRA_TINT_COLOR) ?: R.color.address_check_icon

    /**
     * The [AddressProposal]s with the address icon and the tint color applied for display
     */
    val addressProposals = proposals.map {
        // copy keeps matchingQuality and the address fields but replaces any icon and tint that
        // came in through the parcel.
        it.copy(
            iconResId = R.drawable.ic_address,
            tintColor = ResourcesCompat.getColor(
                resources,
                tintColor,
                null
            )
        )
    }
    /**
     * This uses the same emptiness test that selects titleResId and descriptionResId.
     */
    val proposalsFound = addressProposals.isNotEmpty()

    /**
     * The address the user entered, shown with the unknown-address icon
     */
    val originalProposal = AddressProposal(
        address = originalAddress,
        iconResId = R.drawable.ic_address_unknown,
        tintColor = ResourcesCompat.getColor(
            resources,
            tintColor,
            null
        )
    )

    val validatedAddressEvent = SingleLiveEvent<ValidatedAddress>()

    @StringRes
    val titleResId: Int = if (addressProposals.isNotEmpty()) {
        R.string.address_check_user_original_input_title
    } else {
        R.string.address_check_user_original_input_title_no_match
    }

    @StringRes
    val descriptionResId: Int = if (addressProposals.isNotEmpty()) {
        R.string.address_check_original_user_input_description
    } else {
        R.string.address_check_original_user_input_description_no_match
    }

    /**
     * Called when the user selects an item: tracks the choice and publishes the selected
     * address as value of [validatedAddressEvent]
     */
    override fun onItemClick(view: View, position: Int, item: AddressProposal) {
        // Data-class equality compares every field. A proposal with the same street, number, zip
        // and city still differs from the original, because its icon is ic_address rather than
        // ic_address_unknown, so it takes the else branch with validated = true.
        if (item == originalProposal) {
            viewAndEventTracking.trackEvent(LegacyTrackedEvents.TAP_DENY_ADDRESS_PROPOSAL)
            // Keeping the user's own input is reported as unvalidated.
            validatedAddressEvent.value = ValidatedAddress(
                address = originalProposal,
                validated = false
            )
        } else {
            viewAndEventTracking.trackEvent(LegacyTrackedEvents.TAP_ACCEPT_ADDRESS_PROPOSAL)
            validatedAddressEvent.value = ValidatedAddress(
                address = item,
                validated = true
            )
        }
    }
}

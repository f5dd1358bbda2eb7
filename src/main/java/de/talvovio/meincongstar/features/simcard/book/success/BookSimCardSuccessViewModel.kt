package de.talvovio.meincongstar.features.simcard.book.success

import android.content.Context
import androidx.lifecycle.viewModelScope
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.util.link.LinkHelper
import de.talvovio.meincongstar.core.util.mapState
import kotlinx.coroutines.launch
import obfuscated.BaseViewModel
import obfuscated.Encoder
import obfuscated.Injectable
import obfuscated.Link
import obfuscated.LinkTrackingEvent

class BookSimCardSuccessViewModel @Injectable constructor(
    val navController: NavController,
    val linkHelper: LinkHelper,
    selectedContractRepository: SelectedContractRepository
) : BaseViewModel() {

    /**
     * Null when no contract is selected or the contract has no links.
     */
    val devicePurchaseUrl = selectedContractRepository.selectedContractFlow.mapState {
        it?.links?.deviceUrl
    }

    fun openLink(link: Link, context: Context) {
        // Runs in viewModelScope, so it is cancelled if the view model is cleared first.
        viewModelScope.launch {
            // A missing URL is encoded as an empty string, so the tracking event is still sent.
            val payload = Encoder.encode(link.url ?: "")
            val event = LinkTrackingEvent("endgeraete_zubuchen", payload)
            linkHelper.launchLinkInCustomTab(link, context, event)
        }
    }
}

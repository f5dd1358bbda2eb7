/*
 * Turns view events from the booking success page into actions. A purchase click opens the
 * selected contract's device purchase link in a custom tab, with a tracking event attached. The
 * success button navigates to the SIM card overview list.
 */
package de.talvovio.meincongstar.features.simcard.book.success

import android.content.Context
import androidx.lifecycle.viewModelScope
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.util.link.LinkHelper
import de.talvovio.meincongstar.core.util.mapState
import kotlinx.coroutines.launch
import obfuscated.BaseViewModel
import java.net.URLEncoder as Encoder
import javax.inject.Inject as Injectable
import obfuscated.Link
import obfuscated.UnknownLinkEvent

class BookSimCardSuccessViewModel @Injectable constructor(
    val navController: NavController,
    val linkHelper: LinkHelper,
    selectedContractRepository: SelectedContractRepository
) : BaseViewModel() {

    /**
     * This holds null when no contract is selected or the contract has no device purchase link.
     */
    val devicePurchaseUrl = selectedContractRepository.getSelectedContractFlow().mapState {
        it?.links?.devicePurchase
    }

    fun openLink(link: Link, context: Context) {
        viewModelScope.launch {
            // An absent URL is encoded as an empty string, so the event still gets exactly one
            // payload entry.
            val payload = Encoder.encode(link.url ?: "", "UTF-8")
            val event = UnknownLinkEvent("endgeraete_zubuchen", listOf(payload))
            linkHelper.launchLinkInCustomTab(link, context, event)
        }
    }

    fun handleEvent(event: BookSimCardSuccessViewEvent) {
        when (event) {
            is BookSimCardSuccessViewEvent.OnBuyTabletClick -> devicePurchaseUrl.value?.let { openLink(it, event.context) }
            BookSimCardSuccessViewEvent.OnSuccessButtonClick -> navController.navigateToPath("/contract/sim_card_overview_list")
        }
    }
}

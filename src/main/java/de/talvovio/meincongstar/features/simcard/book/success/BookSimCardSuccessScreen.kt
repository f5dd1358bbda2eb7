/*
 * Hosts the booking success view on a base screen, whose view model handles all user actions. A
 * page view is tracked under four path segments, and back presses lead to the SIM card overview
 * list, as the success button does.
 */
package de.talvovio.meincongstar.features.simcard.book.success

import android.os.Bundle
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.util.WebTokenGenerator
import javax.inject.Inject

class BookSimCardSuccessScreen(arguments: Bundle): BaseScreen(arguments) {

    private val viewModel by viewModels<BookSimCardSuccessViewModel>()

    @Inject
    lateinit var webTokenGenerator: WebTokenGenerator

    @Composable
    override fun Content() {
        BookSimCardSuccessView(viewModel)
    }

    override fun onResume() {
        // This runs on every resume, so a page view is tracked again each time the screen comes
        // back to the front.
        tracking.trackViewEventWithParams(
            listOf(
                "vertrag",
                "sim-karten-und-esim",
                "multisim-buchen",
                "buchung-erfolgreich"
            )
        )
    }

    override fun handleBack() {
        viewModel.navController.navigateToPath("/contract/sim_card_overview_list")
    }
}

/*
 * Hosts the SIM booking checkout screen. Content and TopBarView render the view and toolbar, and
 * onCreate connects the view model's outputs to the platform. Navigation events become path
 * navigation, browser launches or a footnote dialog, and error messages become toasts. onResume
 * reports a tracking view event each time the screen resumes.
 */
package de.talvovio.meincongstar.features.simcard.book.checkout

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar.Toolbar as ToolbarWithResTitle
import de.talvovio.penny.R
import de.talvovio.meincongstar.shared.util.TalvovioToast
import javax.inject.Inject
import obfuscated.ScreenLifecycleOwner as LifecycleOwner
import obfuscated.ScreenState
import obfuscated.UrlLauncher

class BookSimCardCheckoutScreen(
    arguments: Bundle,
) : BaseScreen(arguments) {

    @Inject
    lateinit var talvovioToast: TalvovioToast

    @Inject
    lateinit var urlLauncher: UrlLauncher

    /**
     * Lazily obtained, and the same instance serves both the observers in onCreate and the Compose
     * content.
     */
    private val viewModel by viewModels<BookSimCardCheckoutViewModel>()

    override fun onCreate(
        activity: ComponentActivity,
        lifecycleOwner: LifecycleOwner,
        screenState: ScreenState,
    ) {
        // Base setup runs first, then customer observation starts, then the observers are
        // attached.
        super.onCreate(activity, lifecycleOwner, screenState)
        viewModel.observeCustomer()

        viewModel.navigationEvents.observe(viewLifecycleOwner) {
            // Events without data are matched with ==, and those carrying a URL or footnote text
            // are matched with is. Any other event falls through with no effect.
            when {
                it == BookSimCardCheckoutViewModel.ViewEvent.BookingSuccess -> {
                    navController.navigateToPath("book_sim_card_success")
                }

                it == BookSimCardCheckoutViewModel.ViewEvent.OpenPrivacy -> {
                    navController.navigateToPath("privacy")
                }

                it is BookSimCardCheckoutViewModel.ViewEvent.OpenPriceList -> {
                    // The URL is handed back to the view model rather than opened here, unlike
                    // terms and withdrawal.
                    viewModel.openPriceList(it.url)
                }

                it == BookSimCardCheckoutViewModel.ViewEvent.OpenTerms -> {
                    // Terms and withdrawal URLs come from string resources, not from the event.
                    val url = resources.getString(R.string.agb_url)
                    urlLauncher.launch(activity, url, null)
                }

                it == BookSimCardCheckoutViewModel.ViewEvent.OpenWithdrawal -> {
                    val url = resources.getString(R.string.withdrawal_url)
                    urlLauncher.launch(activity, url, null)
                }

                it is BookSimCardCheckoutViewModel.ViewEvent.ShowFootNotes -> {
                    // The dialog receives its title, text and tracking event under literal string
                    // keys. The tracking path is the checkout path with "fussnote" appended.
                    val arguments = Bundle().apply {
                        putString("fullscreen dialog title", it.footNotesTitle)
                        putString("fullscreen dialog content", it.footNotesText)
                        putParcelable("fullscreen dialog tracked view event", Tracking.ViewEvent(
                            listOf(
                                "vertrag",
                                "sim-karten-und-esim",
                                "multisim-buchen",
                                "bestelluebersicht",
                                "fussnote"
                            )
                        ))
                    }
                    navController.navigateToPath("full_screen_dialog", arguments)
                }
            }
        }

        viewModel.errorMessages.observe(viewLifecycleOwner) {
            // Every emitted error message is shown as a toast on the hosting activity.
            talvovioToast.show(activity, it, 1)
        }
    }

    @Composable
    override fun Content() {
        BookSimCardCheckoutView(viewModel = viewModel)
    }

    override fun onResume() {
        // This is the same path the footnote dialog tracks, minus its final "fussnote" segment. It
        // is sent on every resume, not only on the first display.
        tracking.trackViewEventWithParams(
            listOf(
                "vertrag",
                "sim-karten-und-esim",
                "multisim-buchen",
                "bestelluebersicht"
            )
        )
    }

    @Composable
    override fun TopBarView() {
        ToolbarWithResTitle(titleResId = R.string.book_sim_card_title)
    }

    companion object
}

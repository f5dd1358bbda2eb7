/*
 * Opens the overview of an extra SIM card and turns its view model's navigation events into
 * routes. Asking for a code opens the otp_bottom_sheet, given a tracking bundle that carries
 * OTP_RESULT_KEY. The sheet hands the entered code back through the OtpResultViewModel stored
 * under that same key. The screen clears that result and passes it to the view model, whose
 * OnConfirmationCodeSuccess event then opens the checkout with the code, the price info and the
 * footnotes.
 */
package de.talvovio.meincongstar.features.simcard.book.overview

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar.Toolbar
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import de.talvovio.penny.R
import java.util.ArrayList
import obfuscated.OtpResultViewModel
import obfuscated.ScreenLifecycleOwner
import obfuscated.ScreenState
import obfuscated.buildTrackingBundle

/**
 * The extra SIM card's overview (route book_sim_card): its price and details; continuing asks for
 * a one-time code in the code sheet, whose result leads to the checkout.
 */
class BookSimCardOverviewScreen(arguments: Bundle) : BaseScreen(arguments) {

    private val viewModel by viewModels<BookSimCardOverviewViewModel>()

    /** The code sheet hands the entered code back through this shared store. */
    private val otpViewModel by viewModels<OtpResultViewModel>(OTP_RESULT_KEY)

    /**
     * super.onCreate runs first, then both observers are registered; they live as long as the
     * owners they are bound to.
     */
    override fun onCreate(activity: ComponentActivity, lifecycleOwner: ScreenLifecycleOwner, screenState: ScreenState) {
        super.onCreate(activity, lifecycleOwner, screenState)

        viewModel.navigationEvents.observe(viewLifecycleOwner) { event ->
            when (event) {
                OverviewEvent.SimCardRequestConfirmationCode -> {
                    // Both sheet views are tracked under these three keys plus one step of their
                    // own; onResume tracks the same three keys alone.
                    val keys = listOf("vertrag", "sim-karten-und-esim", "multisim-buchen")
                    // OTP_RESULT_KEY goes into the bundle so the sheet stores its result where
                    // otpViewModel reads it.
                    navController.navigateToPath(
                        "otp_bottom_sheet",
                        buildTrackingBundle(
                            Tracking.ViewEvent(keys + "bestaetigungscode-anfordern"),
                            Tracking.ViewEvent(keys + "bestaetigungscode-eingeben"),
                            OTP_RESULT_KEY,
                            null,
                        )
                    )
                }

                is OverviewEvent.ShowMultiSimDetails ->
                    navController.navigateToPath("multi_sim_details", Bundle().apply { putString("details html", event.html) })

                is OverviewEvent.OnConfirmationCodeSuccess -> navController.navigateToPath(
                    "book_sim_card_checkout",
                    Bundle().apply {
                        // These argument keys must match the ones the checkout screen reads back.
                        putString("argument book simcard checkout confirmation code", event.otpResult.code)
                        putParcelable("argument book simcard checkout price info", event.priceInfo)
                        // The footnotes are copied into an ArrayList because
                        // putParcelableArrayList accepts only that type.
                        putParcelableArrayList("argument book simcard checkout footnotes", ArrayList(event.footNotes))
                    }
                )

                else -> Unit
            }
        }

        // A null result means no code is waiting, so nothing happens.
        otpViewModel.result.observeWithLifecycle(lifecycleOwner) { result ->
            if (result != null) {
                // Cleared first, so the same code leads to the checkout once.
                otpViewModel.clearResult()
                // The view model sends no event when the card never loaded.
                viewModel.onConfirmationCode(result)
            }
        }
    }

    /**
     * This runs on every resume, so coming back from the sheet or the details tracks the view
     * again.
     */
    override fun onResume() {
        tracking.trackViewEventWithParams(listOf("vertrag", "sim-karten-und-esim", "multisim-buchen"))
    }

    @Composable
    override fun Content() {
        BookSimCardOverviewView(viewModel)
    }

    @Composable
    override fun TopBarView() {
        Toolbar(R.string.book_sim_card_title)
    }

    private companion object {
        /**
         * One key shared by the sheet's bundle and the result store; a different value on either
         * side would leave the result unseen.
         */
        const val OTP_RESULT_KEY = "book sim card"
    }
}

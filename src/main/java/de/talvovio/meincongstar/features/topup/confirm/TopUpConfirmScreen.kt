/*
 * Shows the top-up confirmation step as a screen. The screen links its view model to the
 * composable body and toolbar. On creation it listens to the view model's event flow and pops the
 * back stack when a Finish event arrives. Each resume asks the view model to load the payment
 * information again.
 */
package de.talvovio.meincongstar.features.topup.confirm

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import de.talvovio.meincongstar.features.topup.confirm.TopUpConfirmViewModel.ConfirmEvent
import obfuscated.ScreenLifecycleOwner
import obfuscated.ScreenState

class TopUpConfirmScreen(
    arguments: Bundle
) : BaseScreen(arguments) {

    private val viewModel: TopUpConfirmViewModel by viewModels()

    override fun onCreate(
        activity: ComponentActivity,
        lifecycleOwner: ScreenLifecycleOwner,
        screenState: ScreenState
    ) {
        super.onCreate(activity, lifecycleOwner, screenState)

        // After each event is handled, None is written back. A collector that starts later then
        // reads None instead of the old Finish, so each Finish pops the back stack only once.
        viewModel.eventFlow.observeWithLifecycle(lifecycleOwner) { event ->
            when (event) {
                ConfirmEvent.Finish -> {
                    navController.popBackStack()
                }
                ConfirmEvent.None -> {
                }
            }
            // Reset the event once it has been handled
            viewModel.eventFlow.value = ConfirmEvent.None
        }
    }

    override fun onResume() {
        // Payment information is fetched again on every resume, not only once when the screen is
        // created.
        viewModel.fetchPaymentInformation()
    }

    @Composable
    override fun Content() {
        TopUpConfirmView()
    }

    @Composable
    override fun TopBarView() {
        TopUpConfirmHeader()
    }

    companion object
}

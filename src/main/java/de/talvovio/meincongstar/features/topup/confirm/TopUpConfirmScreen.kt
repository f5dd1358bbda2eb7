package de.talvovio.meincongstar.features.topup.confirm

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import de.talvovio.meincongstar.features.topup.confirm.TopUpConfirmViewModel.ConfirmEvent
import obfuscated.AndroidViewModelFactory
import obfuscated.Inject
import obfuscated.LifecycleOwner
import obfuscated.ScreenState

class TopUpConfirmScreen(
    arguments: Bundle
) : BaseScreen(arguments) {

    @Inject
    lateinit var viewModelFactory: AndroidViewModelFactory

    private val viewModel: TopUpConfirmViewModel by viewModels()

    override fun onCreate(
        activity: ComponentActivity,
        lifecycleOwner: LifecycleOwner,
        screenState: ScreenState
    ) {
        super.onCreate(activity, lifecycleOwner, screenState)

        // Handled events are overwritten with NoneEvent so that a collector resubscribing after a
        // lifecycle restart gets NoneEvent rather than the old FinishEvent, which would navigate
        // back a second time.
        viewModel.eventFlow.observeWithLifecycle(lifecycleOwner) { event ->
            when (event) {
                ConfirmEvent.FinishEvent -> {
                    navigateBack()
                }
                ConfirmEvent.NoneEvent -> {
                }
            }
            // Reset the event once it has been handled
            viewModel.eventFlow.value = ConfirmEvent.NoneEvent
        }
    }

    override fun onPause() {
        // Payment information is fetched again on every pause, not only once when the screen is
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

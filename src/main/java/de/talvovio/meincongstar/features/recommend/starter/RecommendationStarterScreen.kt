/*
 * Hosts an inflated layout inside Compose and turns the view model's state into UI reactions. It
 * shows a progress dialog while the view model loads, and it handles each one-shot event by either
 * showing a toast and going back or navigating to the recommendation route. onCreate must run
 * before Content, because Content reads the binding that onCreate inflates.
 */
package de.talvovio.meincongstar.features.recommend.starter

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.dialogs.TalvovioProgressDialog
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import de.talvovio.meincongstar.shared.util.TalvovioToast
import javax.inject.Inject
import obfuscated.EmptyOverlayBinding
import obfuscated.ScreenLifecycleOwner
import obfuscated.ScreenState

class RecommendationStarterScreen(arguments: Bundle) : BaseScreen(arguments) {

    private val viewModel: RecommendationStarterViewModel by viewModels()
    /**
     * Set only in onCreate. Reading it earlier, for example from Content, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dataBinding: EmptyOverlayBinding

    @Inject
    lateinit var talvovioToast: TalvovioToast

    @Composable
    override fun Content() {
        LegacyView(dataBinding.root)
    }

    override fun onCreate(activity: ComponentActivity, lifecycleOwner: ScreenLifecycleOwner, screenState: ScreenState) {
        super.onCreate(activity, lifecycleOwner, screenState)

        dataBinding = EmptyOverlayBinding.inflate(inflater).apply {
            // Lets data-binding expressions in the layout follow this screen's lifecycle.
            setLifecycleOwner(lifecycleOwner)
        }

        // The dialog's visibility follows isLoading, which the view model's progress action
        // switches on and off.
        TalvovioProgressDialog.observeProgressDialog(
            activity,
            viewModel.isLoading,
            lifecycleOwner
        )

        // The observer also receives None, including the reset below, and the else branch ignores
        // it.
        viewModel.uiEvent.observeWithLifecycle(lifecycleOwner) { eventState ->
            eventState.let {
                when (it) {
                    is RecommendationStarterViewModel.UiEvent.ShowFailureToastAndFinish -> {
                        // messageId is a string resource id, so it is resolved here before the
                        // toast is shown.
                        talvovioToast.show(activity, getString(it.messageId), 1)
                        navController.popBackStack()
                    }
                    is RecommendationStarterViewModel.UiEvent.NavigateToRecommendation -> {
                        navController.navigateToPath("../recommendation")
                    }
                    else -> {}
                }
            }
            // Reset so each event is handled only once
            viewModel.uiEvent.value = RecommendationStarterViewModel.UiEvent.None
        }
    }

    override fun onResume() {
        // Starts a fresh contract check on every resume, not only the first one.
        viewModel.onResume()
    }
}

/*
 * Hosts win-back deep link resolution behind an empty overlay. A loading dialog follows the view
 * model's loading flow, and resolution is started from onResume. The view model's navigation
 * events decide the outcome. On success the screen navigates back and opens the winback
 * destination with the prepared bundle. On failure it only navigates back.
 */
package de.talvovio.meincongstar.features.winback

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.dialogs.LoadingDialog
import obfuscated.Destination
import obfuscated.EmptyOverlayBinding
import obfuscated.ScreenState
import obfuscated.cc0
import obfuscated.d40

class WinbackDeeplinkScreen(
    arguments: Bundle
) : BaseScreen(arguments, false, 6) {

    private lateinit var dataBinding: EmptyOverlayBinding

    private val viewModel: WinbackDeeplinkViewModel by viewModels()

    override fun getTitle() = null
    override val toolbar: Toolbar? get() = null

    /**
     * Deep link resolution starts from onResume, so it runs again each time this screen resumes.
     */
    override fun onResume() {
        viewModel.openDeepLink()
    }

    override fun onCreate(activity: ComponentActivity, d: d40, xa: ScreenState) {
        super.onCreate(activity, d, xa)

        dataBinding = EmptyOverlayBinding.inflate(getInflater()).also {
            it.r(d)
        }

        // The dialog follows viewModel.loading, so it shows while the contract lookup is running.
        LoadingDialog.observe(activity, viewModel.loading, d as cc0)

        viewModel.navigationEvents.observe(d) {
            when (it) {
                is WinbackDeeplinkViewModel.Event.NavigateToWinback -> {
                    // Leaves this screen before opening the winback destination, which receives
                    // the bundle built in the view model.
                    navigateBack()
                    navController.navigateWithDefaultTransition(Destination("winback", it.arguments))
                }
                is WinbackDeeplinkViewModel.Event.Failure -> {
                    // Failure carries no data, so the user simply returns to where the deep link
                    // was opened from.
                    navigateBack()
                }
            }
        }
    }

    @Composable
    override fun Content() {
        Content(dataBinding.root)
    }
}

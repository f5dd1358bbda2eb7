/*
 * Shows an empty overlay screen that exists only to open a link in the browser through
 * DeepLinkBrowserViewModel and then close itself. onCreate inflates the binding and subscribes to
 * the view model's events, and onStart fires the request. A Finish event pops the back stack. A
 * ShowRetryDialog event renders a Compose retry dialog into the overlay: retry repeats the
 * request, and cancel leaves the screen.
 */
package de.talvovio.meincongstar.features.deeplinkbrowser

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.dialog.ErrorRetryDialog
import obfuscated.EmptyOverlayBinding
import obfuscated.ScreenLifecycleOwner
import obfuscated.ScreenState

class DeepLinkBrowserScreen(arguments: Bundle) : BaseScreen(arguments) {

    private val viewModel: DeepLinkBrowserViewModel by viewModels()
    /**
     * Assigned in onCreate and read by Content, so reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dataBinding: EmptyOverlayBinding

    /**
     * Every start of the screen starts a new token request and browser launch; when it succeeds
     * the view model sends Finish and this screen navigates back.
     */
    override fun onStart() {
        viewModel.openUniversalLinkInBrowser(activity)
    }

    override fun onCreate(activity: ComponentActivity, lifecycleOwner: ScreenLifecycleOwner, screenState: ScreenState) {
        super.onCreate(activity, lifecycleOwner, screenState)

        dataBinding = EmptyOverlayBinding.inflate(inflater)
        dataBinding.lifecycleOwner = lifecycleOwner

        // The subscription is tied to the screen's lifecycleOwner, so events are handled only
        // through this screen's lifecycle.
        viewModel.events.observe(lifecycleOwner) { event ->
            when (event) {
                DeepLinkBrowserViewModel.UiEvent.Finish -> navController.popBackStack()
                is DeepLinkBrowserViewModel.UiEvent.ShowRetryDialog -> {
                    // Local dialog state, seeded from the view model's current flag
                    val showRetryDialog = mutableStateOf(viewModel.showRetryDialog.value)
                    // Each ShowRetryDialog event calls setContent again with a fresh state holder,
                    // so a later failure replaces the earlier dialog content.
                    setContent(dataBinding.composeErrorView) {
                        if (showRetryDialog.value) {
                            // Both callbacks hide the dialog first; retry then sends a new token
                            // request, while cancel leaves without opening the link.
                            ErrorRetryDialog(
                                onRetry = {
                                    showRetryDialog.value = false
                                    viewModel.openUniversalLinkInBrowser(this@DeepLinkBrowserScreen.activity)
                                },
                                onCancel = {
                                    showRetryDialog.value = false
                                    navController.popBackStack()
                                }
                            )
                        }
                    }
                }
            }
        }
    }

    @Composable
    override fun Content() {
        // Embeds the inflated binding's root View inside Compose, so the overlay and its compose
        // error view are what this screen draws.
        LegacyView(dataBinding.root)
    }

    override val toolbarTitle: String?
        get() = null

    override val toolbar: Toolbar?
        get() = null

    companion object
}

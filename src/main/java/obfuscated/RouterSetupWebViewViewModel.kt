package obfuscated

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.webview.screens.FullScreenWebViewViewModel
import de.talvovio.meincongstar.shared.util.TalvovioToast
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The router set-up page of a fixed-line contract, shown full screen; it records whether the page
 * has been shown.
 */
class RouterSetupWebViewViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    application: Application,
    talvovioToast: TalvovioToast,
    navController: NavController,
) : FullScreenWebViewViewModel(savedStateHandle, application, talvovioToast, navController) {

    class WebViewShownState {
        val isWebViewShown = MutableStateFlow(false)
    }

    val webViewState = WebViewShownState()

    val fullScreenViewModel: RouterSetupWebViewViewModel get() = this
}

/*
 * Shows the selected contract's router set-up page in the full-screen web view. getWebViewParams
 * reads the contract's current value once and builds the parameters from its pwResetWebviewContent
 * link, taking the web-token requirement from that link. The view model also holds a flag,
 * starting false, that records whether the page has been shown.
 */
package obfuscated

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.webview.screens.FullScreenWebViewViewModel
import de.talvovio.meincongstar.shared.util.TalvovioToast
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The router set-up page of a fixed-line contract, shown full screen: the selected contract's
 * pwResetWebviewContent link; it records whether the page has been shown.
 */
class RouterSetupWebViewViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    application: Application,
    talvovioToast: TalvovioToast,
    navController: NavController,
    private val selectedContractRepository: SelectedContractRepository,
) : FullScreenWebViewViewModel(savedStateHandle, application, talvovioToast, navController) {

    /**
     * Returns null if there is no selected contract, no links, no such link or no URL;
     * closeWhenFinished is always passed as null.
     */
    override fun getWebViewParams(): WebViewParams? =
        selectedContractRepository.getSelectedContractFlow().value?.links?.pwResetWebviewContent?.let { link ->
            link.url?.let { WebViewParams(url = it, requiresWebToken = link.requiresWebToken, closeWhenFinished = null) }
        }

    class WebViewShownState {
        val isWebViewShown = MutableStateFlow(false)
    }

    val webViewState = WebViewShownState()

    /**
     * Returns this same instance under another name.
     */
    val fullScreenViewModel: RouterSetupWebViewViewModel get() = this
}

/*
 * Turns the universal link saved in the screen arguments into a web token, opens that token
 * through UrlLauncher, and reports the outcome as UI events. Each request runs as a progress
 * action tied to inProgress. On success it emits Finish. On error it raises showRetryDialog, emits
 * ShowRetryDialog and logs the exception.
 */
package de.talvovio.meincongstar.features.deeplinkbrowser

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import de.talvovio.meincongstar.core.models.webtoken.WebTokenRepository
import de.talvovio.meincongstar.core.ui.MainActivity
import de.talvovio.meincongstar.core.util.createActionWithProgress
import kotlinx.coroutines.flow.MutableStateFlow
import de.talvovio.livedata.SingleLiveEvent as LiveEvent
import obfuscated.AppLogger
import obfuscated.BaseViewModel
import obfuscated.UrlLauncher
import javax.inject.Inject

class DeepLinkBrowserViewModel @Inject constructor(
    private val webTokenRepository: WebTokenRepository,
    private val urlLauncher: UrlLauncher,
    savedStateHandle: SavedStateHandle
) : BaseViewModel() {

    /**
     * Read once at construction; the !! throws NullPointerException when the "UniversalLink"
     * argument is missing.
     */
    private val universalLink: String = savedStateHandle.get<String>("UniversalLink")!!

    /**
     * Set true on failure and read by the screen to seed its dialog state; nothing here resets it
     * to false.
     */
    val showRetryDialog = MutableStateFlow(false)
    val events = LiveEvent<UiEvent>()
    val inProgress = MutableStateFlow(false)

    fun openUniversalLinkInBrowser(activity: MainActivity) {
        createActionWithProgress(inProgress) {
            val generatedWebToken = webTokenRepository.generateWebToken(universalLink)

            // The generated token, not the raw link, is what gets launched.
            urlLauncher.launch(activity, generatedWebToken.token, null)
            // Emitted only after both generateWebToken and launch have returned.
            events.value = UiEvent.Finish
        }.apply {
            onError = { exception ->
                showRetryDialog.value = true
                events.value = UiEvent.ShowRetryDialog
                AppLogger.e(exception, "Error while opening universal link in browser")
            }
        }.launchIn(viewModelScope, false)
    }

    /**
     * Both events carry no data, so the screen's when can match them directly.
     */
    sealed class UiEvent {
        data object Finish : UiEvent()
        data object ShowRetryDialog : UiEvent()
    }
}

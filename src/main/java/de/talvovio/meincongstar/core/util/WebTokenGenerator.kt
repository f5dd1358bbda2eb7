/*
 * Turns a URL into an authenticated web link and opens it from the foreground MainActivity, with a
 * retry dialog when token creation or launching fails. The repository's token call runs inside a
 * progress-tracked action launched in the caller's lifecycle scope. Its onError handler logs the
 * failure and draws an ErrorRetryDialog into the activity's compose error view. Retry restarts the
 * whole flow, and cancel hands the original error to errorAction.
 */
package de.talvovio.meincongstar.core.util

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.LifecycleOwner
import de.talvovio.meincongstar.core.models.webtoken.WebTokenRepository
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.core.ui.MainActivity
import de.talvovio.meincongstar.core.ui.components.fairtheme.dialog.ErrorRetryDialog
import de.talvovio.penny.R
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.timeout
import obfuscated.AppLogger
import javax.inject.Inject
import javax.inject.Singleton
import obfuscated.UnknownLinkEvent
import obfuscated.UrlLauncher
import androidx.lifecycle.lifecycleScope

@Singleton
class WebTokenGenerator @Inject constructor(
    private val urlLauncher: UrlLauncher,
    private val foregroundActivityProvider: ForegroundActivityProvider,
    private val tracking: Tracking,
    private val webTokenRepository: WebTokenRepository,
) {
    private val loadingState = MutableStateFlow(false)

    /**
     * Compose state that gates the dialog. Flipping it to false recomposes the error view and
     * hides the dialog. Because the class is a singleton, every call shares this one flag.
     */
    private val showDialog = mutableStateOf(false)

    /**
     * The retry callback calls this method again with the same arguments, so each retry makes a
     * fresh token request and gets its own progress handling.
     */
    fun continueInWebCSC(
        lifecycleOwner: LifecycleOwner,
        url: String,
        trackingData: UnknownLinkEvent?,
        successAction: () -> Unit = {},
        errorAction: (Throwable) -> Unit = {},
    ) {
        createActionWithProgress(loadingState) {
            // Tracking parameters are added before the token is generated, so the returned token
            // link already carries them.
            val webTokenUrl = webTokenRepository.generateWebToken(tracking.addTealiumParams(url))
            executeOnCurrentActivity(
                action = {
                    urlLauncher.launch(it, webTokenUrl.token, trackingData)
                    successAction()
                },
                onError = errorAction,
            )
        }.apply { onError = { error ->
            AppLogger.error(error, "Error while creating authenticated url")

            try {
                // Set before setContent so the first composition already shows the dialog.
                showDialog.value = true

                executeOnCurrentActivity(
                    action = {
                        it.findViewById<ComposeView>(R.id.composeErrorView)!!.setContent {
                            if (showDialog.value) {
                                ErrorRetryDialog(
                                    onRetry = {
                                        showDialog.value = false
                                        continueInWebCSC(
                                            lifecycleOwner,
                                            url = url,
                                            trackingData = trackingData,
                                            successAction = successAction,
                                            errorAction = errorAction,
                                        )
                                    },
                                    onCancel = {
                                        showDialog.value = false
                                        errorAction(error)
                                    }
                                )
                            }
                        }
                    },
                    onError = errorAction,
                )

            } catch (e: Exception) {
                // Covers failures while drawing the dialog, such as the non-null assertion on a
                // missing composeErrorView. errorAction then receives the original token error,
                // not this exception.
                AppLogger.warn(e, "Could not show dialog for retrying!")
                errorAction(error)
            }
        } }.launchIn(lifecycleOwner.lifecycleScope)
    }

    /** [continueInWebCSC] with the default error handling; [successAction] runs once the page is open. */
    fun continueInWebCscDefaultError(
        lifecycleOwner: LifecycleOwner,
        url: String,
        trackingData: UnknownLinkEvent?,
        successAction: () -> Unit = {},
    ) = continueInWebCSC(lifecycleOwner, url, trackingData, successAction)

    /**
     * Waits for a foreground activity and runs action on it. Only the timeout is caught here, so
     * exceptions thrown by the cast or by action reach the caller.
     */
    private suspend fun executeOnCurrentActivity(
        action: (MainActivity) -> Unit,
        onError: (error: Throwable) -> Unit,
    ) {
        try {
            // Waits up to 3 seconds for an activity to come to the foreground
            val currentActivity = foregroundActivityProvider.activityState
                .filterNotNull()
                .timeout(3.seconds)
                .first()
            action(currentActivity as MainActivity)
        } catch (exception: TimeoutCancellationException) {
            // On timeout, action never runs, and onError gets a NullPointerException describing
            // the missing activity.
            onError(NullPointerException("current activity is null"))
        }
    }
}

package de.talvovio.meincongstar.features.postbox.detail

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.core.util.createActionWithProgress
import de.talvovio.meincongstar.features.postbox.PostBoxRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import obfuscated.AppLogger
import obfuscated.BaseViewModel
import obfuscated.DialogButton
import obfuscated.ErrorParser
import javax.inject.Inject
import de.talvovio.penny.R
import obfuscated.PostBoxDetailUiState
import obfuscated.PostBoxMessageDetail
import obfuscated.UrlLauncher

/**
 *
 * This is a ViewModel for the postbox message detail screen. It provides the necessary functions
 * to fetch the postbox message details and download attachments.
 *
 */
class PostBoxDetailViewModel @Inject constructor(
    private val postBoxModel: PostBoxRepository,
    val urlLauncher: UrlLauncher,
    savedStateHandle: SavedStateHandle
) : BaseViewModel() {

    /**
     * Construction fails with IllegalArgumentException if this key is missing, so the navigation
     * argument must use exactly this name.
     */
    private val messageId = requireNotNull(savedStateHandle.get<String>("argument message id")) {
        "message id must be set when opening message details"
    }

    private val message = MutableStateFlow<PostBoxMessageDetail?>(null)
    private val isLoading = MutableStateFlow(false)
    private val error = MutableStateFlow<DialogState.ErrorDialogState?>(null)
    val scrollPosition = MutableStateFlow(0)

    /**
     * This is the UI state of the screen.
     */
    val uiState = combineStates(message, isLoading, error, scrollPosition) { message, isLoading, errorDialogState, scrollPosition ->

        val dialogState: DialogState =
            errorDialogState ?: if (isLoading) {
                // An error dialog takes priority over everything else. While loading, the progress
                // state is shown even if an older message is still present.
                DialogState.ContentState()
            } else if (message != null) {
                DialogState.DialogHidden
            } else {
                // Initially isLoading is false and message is null, so this state shows until the
                // first refreshData call.
                DialogState.EmptyState
            }

        PostBoxDetailUiState(
            state = dialogState,
            data = message,
            scrollPosition = scrollPosition
        )
    }

    /**
     * This is the effect state of the screen.
     */
    val effect = MutableStateFlow<Effect>(Effect.None)

    var downloadJob: Job? = null

    /**
     *
     * This function fetches the data from the repository.
     *
     */
    fun refreshData() {

        createActionWithProgress(isLoading) {
            // The error is cleared because it outranks loading in uiState. Otherwise the old
            // dialog would cover the progress state on retry.
            error.value = null
            // This is assigned only on success, so a failed reload keeps the previous message.
            message.value = postBoxModel.getPostBoxMessage(messageId)
        }.apply {
            onError = ::handleError
        }.launchIn(viewModelScope, true)
    }

    /**
     *
     * This function handles the error state. It sets the error state and the error dialog.
     *
     * @param error the error.
     *
     */
    private fun handleError(error: Throwable) {
        AppLogger.error(error, "Error loading postbox message details")
        // Here error is the Throwable parameter, which shadows the property. set() is the
        // Throwable extension below.
        error.set()
    }

    /**
     *
     * This function handles the error. It sets the error state and the error dialog.
     *
     */
    private fun Throwable.set() {
        val errorResponse = ErrorParser.parse(this)
        // Inside the extension, error refers to the state property, not the Throwable.
        // errorMessage is null when parseError returns null.
        error.value = DialogState.ErrorDialogState(
            message = errorResponse?.errorText,
            positiveButton = DialogButton(
                onClick = PostBoxDetailAction.OnErrorOkClick
            ),
            negativeButton = DialogButton(
                text = R.string.dialog_negative,
                onClick = PostBoxDetailAction.OnErrorCancelClick
            )
        )
    }

    /**
     *
     * This function downloads and shows an attachment. A running download is cancelled first.
     *
     * @param attachment the attachment to download.
     *
     */
    fun downloadAttachment(attachment: PostBoxMessageDetail.PostBoxAttachment) {
        viewModelScope.launch {
            try {
                // coroutineScope waits for the child download, so a failure in it is rethrown here
                // and turned into ShowError.
                coroutineScope {
                    // Cancelling the previous job first keeps a single download running.
                    downloadJob?.cancel()
                    downloadJob = launch {
                        postBoxModel.downloadAndShowAttachment(messageId, attachment)
                    }
                }
            } catch (e: Throwable) {
                effect.value = Effect.ShowError(e.message)
            }
        }
    }

    /**
     *
     * The effects emitted to the screen.
     *
     */
    sealed class Effect {
        data object Finish : Effect()
        data object None : Effect()
        /**
         * The effect is held in a StateFlow, so setting an equal ShowError again does not emit
         * again.
         */
        data class ShowError(val error: String?) : Effect()
    }
}

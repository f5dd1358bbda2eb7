/*
 * Loads one message board message by an id read from saved state and exposes it as a single UI
 * state combined from three private flows: the message, a loading flag and an error dialog.
 * loadMessageDetail runs the fetch through loadData, which hands loadingState to the progress
 * helper and routes failures into errorState. The error dialog's buttons and other user events
 * come back through handleEvent, which retries the load, asks the screen to finish or forwards an
 * action url. One-off requests to the screen are published on actionState, which starts at None.
 */
package de.talvovio.meincongstar.features.messageboard.detail

import android.content.res.Resources
import androidx.lifecycle.SavedStateHandle
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.core.util.DerivedStateFlow
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.core.util.createActionWithProgress
import de.talvovio.meincongstar.features.messageboard.data.MessageBoardRepository
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import obfuscated.BaseViewModel
import obfuscated.DeepLinkNavigator
import obfuscated.DetailTracker
import obfuscated.DialogButton
import obfuscated.MessageBoardMessageDetail
import obfuscated.MessageBoardUiState
import obfuscated.AppLogger
import de.talvovio.penny.R
import javax.inject.Inject

class MessageBoardDetailViewModel @Inject constructor(
    private val repository: MessageBoardRepository,
    savedStateHandle: SavedStateHandle,
    private val resources: Resources,
    private val tracking: Tracking,
    private val trackingHelper: DetailTracker,
    private val universalLinkMapper: DeepLinkNavigator
) : BaseViewModel() {

    /**
     * Read once at construction; when it is absent the fetch is skipped and messageState becomes
     * null, so with no error and no loading the UI falls to EmptyState.
     */
    private val messageId: String? = savedStateHandle["MESSAGE_ID_EXTRA_DATA"]
    val actionState: MutableStateFlow<ViewAction> = MutableStateFlow(ViewAction.None)

    private val loadingState = MutableStateFlow(false)
    private val errorState: MutableStateFlow<DialogState.ErrorDialogState?> = MutableStateFlow(null)
    private val messageState: MutableStateFlow<MessageBoardMessageDetail?> = MutableStateFlow(null)

    // An error takes precedence over loading; otherwise the content or the empty state is shown.
    val uiState: DerivedStateFlow<MessageBoardUiState> =
        combineStates(messageState, loadingState, errorState) { message, isLoading, error ->
            val dialogState = when {
                error != null -> error
                isLoading -> DialogState.ContentState()
                // Example: a loaded message with isLoading false and error null gives DialogHidden
                // paired with the message, while the same message during a retry gives
                // ContentState.
                message != null -> DialogState.DialogHidden
                else -> DialogState.EmptyState
            }
            // The message is passed even alongside an error or loading state, so content from an
            // earlier fetch stays in uiState.
            MessageBoardUiState(dialogState, message)
        }

    fun loadMessageDetail() {
        loadData(
            {
                // Cleared first so a retry can leave the error branch, because a set errorState
                // outranks everything else in uiState.
                errorState.value = null
                messageState.value = messageId?.let { repository.fetchMessageDetail(it) }
            },
            { throwable ->
                AppLogger.log(throwable.toString())
                // Both buttons carry events that return through handleEvent: the positive one
                // reloads and the negative one sets ViewAction.Finish.
                errorState.value = DialogState.ErrorDialogState(
                    positiveButton = DialogButton(onClick = MessageBoardDetailEvent.OnErrorRetryClick),
                    negativeButton = DialogButton(text = R.string.dialog_negative, onClick = MessageBoardDetailEvent.OnErrorCancelClick)
                )
            }
        )
    }

    private fun loadData(block: suspend () -> Unit, onError: suspend (Throwable) -> Unit) {
        // loadingState goes to the helper together with the block, which is how the isLoading
        // value reaches uiState.
        createActionWithProgress(loadingState, block).apply {
            this.onError = onError
        }.launchIn(viewModelScope, true)
    }

    fun handleEvent(event: MessageBoardDetailEvent) {
        when (event) {
            MessageBoardDetailEvent.OnErrorRetryClick -> loadMessageDetail()
            MessageBoardDetailEvent.OnErrorCancelClick -> actionState.value = ViewAction.Finish
            is MessageBoardDetailEvent.OnActionClick -> event.url?.let {
                actionState.value = ViewAction.HandleUrlAction(it)
            }
        }
    }

    sealed class ViewAction {
        data object None : ViewAction()
        data object Finish : ViewAction()
        data class HandleUrlAction(val url: String) : ViewAction()
    }
}

package de.talvovio.meincongstar.features.messageboard.detail

import android.content.res.Resources
import androidx.lifecycle.SavedStateHandle
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.core.util.DerivedStateFlow
import de.talvovio.meincongstar.core.util.combineStates3
import de.talvovio.meincongstar.features.messageboard.data.MessageBoardRepository
import kotlinx.coroutines.flow.MutableStateFlow
import obfuscated.BaseViewModel
import obfuscated.DeepLinkNavigator
import obfuscated.DetailTracker
import obfuscated.DialogButton
import obfuscated.Inject
import obfuscated.MessageBoardMessageDetail
import obfuscated.MessageBoardUiState
import obfuscated.AppLogger

class MessageBoardDetailViewModel @Inject constructor(
    private val repository: MessageBoardRepository,
    savedStateHandle: SavedStateHandle,
    private val resources: Resources,
    private val tracking: Tracking,
    private val trackingHelper: DetailTracker,
    private val universalLinkMapper: DeepLinkNavigator
) : BaseViewModel() {

    /**
     * Null when the extra is missing; loading then skips the repository and the screen falls back
     * to the empty state.
     */
    private val messageId: String? = savedStateHandle["MESSAGE_ID_EXTRA_DATA"]
    private val actionState: MutableStateFlow<ViewAction> = MutableStateFlow(ViewAction.None)

    private val loadingState = MutableStateFlow(false)
    private val errorState: MutableStateFlow<DialogState.ErrorDialogState?> = MutableStateFlow(null)
    private val messageState: MutableStateFlow<MessageBoardMessageDetail?> = MutableStateFlow(null)

    // An error takes precedence over loading; otherwise the content or the empty state is shown.
    val messageBoardDetailUiState: DerivedStateFlow<MessageBoardUiState> =
        combineStates3(messageState, loadingState, errorState) { message, isLoading, error ->
            val dialogState = when {
                error != null -> error
                isLoading -> DialogState.Loading
                message != null -> DialogState.DialogHidden
                else -> DialogState.EmptyState
            }
            MessageBoardUiState(dialogState, message)
        }

    fun loadMessageDetail() {
        loadData(
            {
                // Cleared before each fetch so a retry does not keep showing the previous error,
                // which outranks loading and content.
                errorState.value = null
                // A null id yields a null message, which maps to the empty state.
                messageState.value = messageId?.let { repository.fetchMessageDetail(it) }
            },
            { throwable ->
                AppLogger.log(throwable.toString())
                // The dialog's buttons emit the retry and cancel events; the last fetched message
                // is kept alongside the error.
                errorState.value = DialogState.ErrorDialogState(
                    retryEvent = DialogButton(onClick = DetailEvent.OnErrorRetryClick),
                    dismissEvent = DialogButton(onClick = DetailEvent.OnErrorCancelClick)
                )
            }
        )
    }

    /**
     * None is the initial action.
     */
    sealed class ViewAction {
        data object None : ViewAction()
        data object Finish : ViewAction()
        data class HandleUrlAction(val url: String) : ViewAction()
    }
}

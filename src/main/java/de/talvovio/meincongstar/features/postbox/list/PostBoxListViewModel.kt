/*
 * Holds the state of the post box list screen. Four mutable flows (messages, loading flag, error
 * dialog and scroll position) are merged into one uiState, and navigation is exposed as a separate
 * flow. Screen events arrive through onAction. refreshData loads the messages while tracking
 * isLoading and sends failures to handleError. handleError logs the failure and publishes an error
 * dialog whose OK button retries the load and whose cancel button sets navigation to Dismissed.
 */
package de.talvovio.meincongstar.features.postbox.list

import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.core.util.createActionWithProgress
import de.talvovio.meincongstar.features.postbox.PostBoxRepository
import de.talvovio.penny.R
import kotlinx.coroutines.flow.MutableStateFlow
import obfuscated.AppLogger
import obfuscated.BaseViewModel
import obfuscated.DialogButton
import obfuscated.ErrorParser
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import obfuscated.PostBoxListUiState
import obfuscated.PostBoxMessage
import obfuscated.ScrollPosition

class PostBoxListViewModel @Inject constructor(
    private val postBoxModel: PostBoxRepository,
    selectedContractRepository: SelectedContractRepository
) : BaseViewModel() {

    /**
     * Null means nothing has been loaded yet. An empty list is different: it produces the
     * empty-text state.
     */
    private val postBoxMessages = MutableStateFlow<List<PostBoxMessage>?>(null)
    private val isLoading = MutableStateFlow(false)
    private val errorDialog = MutableStateFlow<DialogState.ErrorDialogState?>(null)

    private val scrollState = MutableStateFlow(ScrollPosition(0, 0))

    /**
     * The dialog state is chosen in priority order: error dialog, then loading, then empty text,
     * then list. For example, emptyList with isLoading false gives postbox_empty_text, while null
     * with isLoading false falls through to EmptyState.
     */
    val uiState = combineStates(
        postBoxMessages,
        isLoading,
        errorDialog,
        scrollState
    ) { postBoxList, isLoading, errorDialog, scrollState ->
        PostBoxListUiState(
            if (errorDialog != null) {
                errorDialog
            } else if (isLoading) {
                DialogState.ContentState()
            } else if (!isLoading && (postBoxList?.isEmpty() == true)) {
                DialogState.StringResource(R.string.postbox_empty_text)
            } else if (!postBoxList.isNullOrEmpty()) {
                DialogState.DialogHidden
            } else {
                DialogState.EmptyState
            },
            postBoxList ?: emptyList(),
            scrollState
        )
    }

    val navigation = MutableStateFlow<NextAction>(NextAction.Idle)

    fun onAction(action: PostBoxListAction) {
        when (action) {
            is PostBoxListAction.OnScroll -> scrollState.value = action.scrollState
            is PostBoxListAction.OnItemClicked -> navigation.value = NextAction.NavigateToDetails(action.id)
            // Retrying runs the whole load again, which also clears the current error dialog.
            PostBoxListAction.OnErrorOkClick -> refreshData()
            PostBoxListAction.OnErrorCancelClick -> navigation.value = NextAction.Dismissed
        }
    }

    fun refreshData() {
        createActionWithProgress(isLoading) {
            // The old error is cleared first so that the combined state can fall through to the
            // loading or list branches instead of keeping the previous dialog.
            errorDialog.value = null
            postBoxMessages.value = postBoxModel.getPostBoxMessages()
        }.apply {
            // If getPostBoxMessages throws, the assignment never happens, so postBoxMessages keeps
            // its previous value while the error dialog is shown.
            onError = this@PostBoxListViewModel::handleError
        }.launchIn(viewModelScope, true)
    }

    private fun handleError(error: Throwable) {
        AppLogger.error(error, "Error loading postbox message list")
        // The message is null whenever ErrorParser.parse returns null. Only the negative button
        // sets explicit text.
        errorDialog.value = DialogState.ErrorDialogState(
            message = ErrorParser.parse(error)?.errorText,
            positiveButton = DialogButton(
                onClick = PostBoxListAction.OnErrorOkClick
            ),
            negativeButton = DialogButton(
                text = R.string.dialog_negative,
                onClick = PostBoxListAction.OnErrorCancelClick
            )
        )
    }

    sealed class NextAction {
        object Idle : NextAction()
        data class NavigateToDetails(val messageId: String) : NextAction()
        object Dismissed : NextAction()
    }

}

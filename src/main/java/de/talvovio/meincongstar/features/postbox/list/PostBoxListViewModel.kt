package de.talvovio.meincongstar.features.postbox.list

import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.core.util.combineStates4
import de.talvovio.meincongstar.core.util.createActionWithProgress
import de.talvovio.meincongstar.features.postbox.PostBoxRepository
import de.talvovio.penny.R
import kotlinx.coroutines.flow.MutableStateFlow
import obfuscated.AppLogger
import obfuscated.BaseViewModel
import obfuscated.DialogButton
import obfuscated.ErrorParser
import obfuscated.Inject
import obfuscated.ListScrollState
import obfuscated.PostBoxListUiState
import obfuscated.ViewModelScope

class PostBoxListViewModel @Inject constructor(
    private val postBoxModel: PostBoxRepository,
    selectedContractRepository: SelectedContractRepository
) : BaseViewModel() {

    /**
     * Null means no list has arrived yet. An empty list means the load succeeded with no messages.
     */
    private val postBoxMessages = MutableStateFlow<List<PostBoxMessage>?>(null)
    private val isLoading = MutableStateFlow(false)
    private val errorDialog = MutableStateFlow<DialogState.ErrorDialogState<PostBoxListAction>?>(null)

    private val scrollState = MutableStateFlow(ListScrollState(0, 0))

    /**
     * The branch order sets precedence: an error dialog hides the loading indicator, and loading
     * hides the empty text. A null list with no error and no load running gives EmptyState.
     */
    private val uiState = combineStates4(
        postBoxMessages,
        isLoading,
        errorDialog,
        scrollState
    ) { postBoxList, isLoading, errorDialog, scrollState ->
        PostBoxListUiState(
            if (errorDialog != null) {
                errorDialog
            } else if (isLoading) {
                DialogState.LoadingState<PostBoxListAction>(false)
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

    private val navigation = MutableStateFlow<NavigationEvent>(NavigationEvent.Idle)

    fun refreshData() {
        createActionWithProgress(isLoading) {
            // The old error is cleared first, because the error branch wins in uiState and would
            // otherwise hide the loading state of the retry.
            errorDialog.value = null
            postBoxMessages.value = postBoxModel.getPostBoxMessages()
        }.apply {
            // On failure the previous message list stays as it was. Only the error dialog changes.
            onError = this@PostBoxListViewModel::handleError
        }.launch(ViewModelScope.get(this), true)
    }

    private fun handleError(error: Throwable) {
        AppLogger.error(error, "Error loading postbox message list")
        errorDialog.value = DialogState.ErrorDialogState(
            errorText = ErrorParser.parse(error)?.errorText,
            okButton = DialogButton(
                action = PostBoxListAction.OnErrorOkClick
            ),
            cancelButton = DialogButton(
                action = PostBoxListAction.OnErrorCancelClick
            )
        )
    }

    sealed class NavigationEvent {
        object Idle : NavigationEvent()
        data class NavigateToDetails(val messageId: String) : NavigationEvent()
        object Dismissed : NavigationEvent()
    }

}

package obfuscated

import de.talvovio.meincongstar.core.ui.components.DialogState

/**
 * What the message board shows: on the dashboard whether it loads and its [items], on the
 * detail screen the dialog state ([progressUiState]) and the message ([detailUiState]).
 */
data class MessageBoardUiState(
    val progressUiState: DialogState = DialogState.DialogHidden,
    val detailUiState: MessageBoardMessageDetail? = null,
    val isLoading: Boolean = false,
    val items: List<MessageBoardItem> = emptyList(),
)

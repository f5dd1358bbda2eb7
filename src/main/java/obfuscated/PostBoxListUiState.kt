package obfuscated

import de.talvovio.meincongstar.core.ui.components.DialogState

/**
 * The postbox list: the dialog state above it, the messages and where the list was scrolled to.
 */
data class PostBoxListUiState(
    val state: DialogState,
    val messages: List<PostBoxMessage>,
    val scrollPosition: ScrollPosition,
)

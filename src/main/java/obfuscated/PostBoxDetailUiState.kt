/*
 * Screen state: a dialog state, an optional PostBoxMessageDetail and a scroll position.
 */
package obfuscated

import de.talvovio.meincongstar.core.ui.components.DialogState

data class PostBoxDetailUiState(
    val state: DialogState,
    val data: PostBoxMessageDetail?,
    val scrollPosition: Int
)

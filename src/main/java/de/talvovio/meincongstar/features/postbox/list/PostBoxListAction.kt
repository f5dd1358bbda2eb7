/*
 * Lists the user events the post box list screen sends to PostBoxListViewModel.onAction:
 * scrolling, opening a message, and the two error-dialog buttons.
 */
package de.talvovio.meincongstar.features.postbox.list

import obfuscated.ScrollPosition

sealed class PostBoxListAction {
    data class OnScroll(val scrollState: ScrollPosition) : PostBoxListAction()
    data class OnItemClicked(val id: String) : PostBoxListAction()
    data object OnErrorCancelClick : PostBoxListAction()
    data object OnErrorOkClick : PostBoxListAction()
}

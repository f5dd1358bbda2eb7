package de.talvovio.meincongstar.features.postbox.list

import obfuscated.ListScrollState

sealed class PostBoxListAction {
    data class OnScroll(val scrollState: ListScrollState) : PostBoxListAction()
    data class OnItemClicked(val id: String) : PostBoxListAction()
    /**
     * Both error buttons are built in the handleError dialog.
     */
    data object OnErrorCancelClick : PostBoxListAction()
    data object OnErrorOkClick : PostBoxListAction()
}

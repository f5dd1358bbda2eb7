/*
 * Lists the user events that the message board detail view model dispatches in handleEvent.
 */
package de.talvovio.meincongstar.features.messageboard.detail

sealed class MessageBoardDetailEvent {
    data object OnErrorRetryClick : MessageBoardDetailEvent()
    data object OnErrorCancelClick : MessageBoardDetailEvent()
    data class OnActionClick(val url: String?, val label: String?) :
        MessageBoardDetailEvent()
}

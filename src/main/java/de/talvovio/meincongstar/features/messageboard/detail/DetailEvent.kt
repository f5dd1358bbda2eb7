package de.talvovio.meincongstar.features.messageboard.detail

sealed class DetailEvent {
    data object OnErrorRetryClick : DetailEvent()
    data object OnErrorCancelClick : DetailEvent()
    /**
     * Protected constructor: code outside this class and its subclasses cannot create instances.
     */
    data class OnActionClick protected constructor(val url: String?, val label: String?) :
        DetailEvent()
}

package de.talvovio.meincongstar.features.postbox.detail

import android.content.Context
import obfuscated.PostBoxMessageDetail

/**
 * Actions from the detail screen. OnErrorOkClick, OnErrorCancelClick and OnDismiss are attached to
 * the dialog buttons built in PostBoxDetailViewModel. OnLinkClick's equality includes its Context.
 */
sealed class PostBoxDetailAction {

    /**
     * An upcoming action when a link is clicked.
     *
     * @param context The context of the current screen.
     * @param link The link that was clicked.
     *
     */
    data class OnLinkClick(
        val context: Context,
        val link: String
    ) : PostBoxDetailAction()

    /**
     * An upcoming action when an error OK button is clicked.
     *
     */
    data object OnErrorOkClick : PostBoxDetailAction()

    /**
     * An upcoming action when an error Cancel button is clicked.
     *
     */
    data object OnErrorCancelClick : PostBoxDetailAction()

    /**
     * An upcoming action when a download attachment button is clicked.
     *
     * @param attachment The attachment to download.
     *
     */
    data class DownloadAttachment(
        val attachment: PostBoxMessageDetail.PostBoxAttachment
    ) : PostBoxDetailAction()

    /**
     * An upcoming action when the dialog is dismissed.
     */
    data object OnDismiss : PostBoxDetailAction()

    /**
     * An upcoming action when the screen is scrolled.
     *
     * @param position The current scroll position.
     *
     */
    data class OnScroll(val position: Int) : PostBoxDetailAction()
}

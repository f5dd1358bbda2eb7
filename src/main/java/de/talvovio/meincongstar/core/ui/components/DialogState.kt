package de.talvovio.meincongstar.core.ui.components

import androidx.annotation.StringRes
import de.talvovio.penny.R
import obfuscated.DialogAction
import obfuscated.DialogButton

/**
 * What a screen shows above its content: nothing, a progress dialog, or an error dialog whose
 * buttons send events back to the screen.
 */
sealed class DialogState {

    companion object {
        /** The names some view models use for these states. */
        val Empty: DialogState get() = EmptyState
        val Hidden: DialogState get() = DialogHidden
        val Content: DialogState get() = ContentState()

        /**
         * An error dialog with one button that sends [onDismiss]'s event; [isUnavailable] tells
         * that what was asked for can't be had now rather than that something went wrong.
         */
        fun ErrorDialog(isUnavailable: Boolean, onDismiss: DialogAction<*>): DialogState = ErrorDialogState(
            text = if (isUnavailable) R.string.dialog_unavailable_message else R.string.error_dialog_message,
            positiveButton = DialogButton(onClick = onDismiss.event),
        )
    }

    /** No dialog. */
    data object DialogHidden : DialogState()

    /** Nothing to show yet: no dialog. */
    data object EmptyState : DialogState()

    /** A text in place of the content, e.g. that a list is empty. */
    data class StringResource(@StringRes val text: Int) : DialogState()

    /** Work in progress: a progress dialog with [text], or the default text when null. */
    data class ContentState(val text: String? = null) : DialogState()

    /**
     * An error dialog; without buttons it offers one OK button that only closes it. A [message]
     * (e.g. the backend's text) is shown instead of [text].
     */
    data class ErrorDialogState(
        @StringRes val title: Int = R.string.error_dialog_header,
        @StringRes val text: Int = R.string.error_dialog_message,
        val positiveButton: DialogButton<*>? = null,
        val negativeButton: DialogButton<*>? = null,
        val message: String? = null,
    ) : DialogState() {
        /** An error dialog with the text [message] and the buttons [primaryButton] and [secondaryButton]. */
        constructor(
            @StringRes message: Int,
            primaryButton: DialogButton<*>?,
            secondaryButton: DialogButton<*>?,
        ) : this(text = message, positiveButton = primaryButton, negativeButton = secondaryButton)
    }
}

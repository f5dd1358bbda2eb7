/*
 * Layers what a DialogState asks for over a screen's content inside one Box, drawing the content
 * first so anything added appears above it. Hidden and empty states add nothing, StringResource
 * adds a centred text, ContentState adds a progress dialog, and ErrorDialogState adds a themed
 * dialog. That dialog's buttons either forward their DialogButton.onClick event to onEvent or
 * close the dialog locally.
 */
package de.talvovio.meincongstar.core.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import de.talvovio.meincongstar.core.ui.components.fairtheme.dialog.FairThemeDialog
import de.talvovio.meincongstar.core.ui.dialogs.ProgressDialog
import de.talvovio.penny.R

/**
 * Shows [content] with the dialog [progressState] asks for above it. The buttons of an error
 * dialog send their events to [onEvent]; an error dialog without buttons closes on OK until the
 * state changes.
 */
@Composable
fun <E> ProgressLayout(
    progressState: DialogState,
    fillMaxSize: Boolean = true,
    onEvent: (E) -> Unit,
    content: @Composable () -> Unit,
) {
    Box(modifier = if (fillMaxSize) Modifier.fillMaxSize() else Modifier) {
        content()
        when (progressState) {
            is DialogState.DialogHidden, is DialogState.EmptyState -> Unit
            is DialogState.StringResource -> Text(stringResource(progressState.text), Modifier.align(Alignment.Center).padding(16.dp))
            is DialogState.ContentState -> ProgressDialog(message = progressState.text)
            is DialogState.ErrorDialogState -> {
                // The closed flag is remembered per state value, so it resets when a different,
                // non-equal ErrorDialogState arrives. Because ErrorDialogState is a data class, an
                // equal state kept across recompositions stays dismissed.
                var closed by remember(progressState) { mutableStateOf(false) }
                if (!closed) {
                    val positive = progressState.positiveButton
                    val negative = progressState.negativeButton
                    // A button that is missing still gets a label: it falls back to the generic
                    // dialog_positive or dialog_negative string. With no negative button, onCancel
                    // is null.
                    FairThemeDialog(
                        text = progressState.message ?: stringResource(progressState.text),
                        title = progressState.title,
                        confirmTextId = positive?.text ?: R.string.dialog_positive,
                        onConfirm = {
                            if (positive != null) sendEvent(onEvent, positive.onClick) else closed = true
                        },
                        cancelTextId = negative?.text ?: R.string.dialog_negative,
                        onCancel = negative?.let { { sendEvent(onEvent, it.onClick) } },
                    )
                }
            }
        }
    }
}

/**
 * The event is cast to E without a runtime check because generics are erased. Callers must
 * therefore build DialogButtons whose events match the event type handled by this layout's
 * onEvent.
 */
@Suppress("UNCHECKED_CAST")
private fun <E> sendEvent(onEvent: (E) -> Unit, event: Any?) = onEvent(event as E)

/*
 * Chooses the dialog state: a pending error dialog wins over progress, a positive progress count
 * shows the optional message, and otherwise the dialog is hidden.
 */
package de.talvovio.meincongstar.features.contactdata

import de.talvovio.meincongstar.core.ui.components.DialogState.ContentState
import de.talvovio.meincongstar.core.ui.components.DialogState.DialogHidden
import de.talvovio.meincongstar.core.ui.components.DialogState.ErrorDialogState
import obfuscated.DialogButton

internal fun progressState(
    progressing: Int,
    message: CharSequence?,
    showErrorDialog: ChangeContactDataViewModel.ErrorDialog?,
) = if (showErrorDialog != null) {
    ErrorDialogState(
        title = showErrorDialog.titleResId,
        message = showErrorDialog.message,
        positiveButton = DialogButton(showErrorDialog.confirmTextResId, showErrorDialog.confirmEvent),
        negativeButton = showErrorDialog.cancelTextResId?.let {
            DialogButton(it,
                showErrorDialog.cancelEvent
            )
        },
    )
} else if (progressing > 0) {
    ContentState(
        text = message?.toString(),
    )
} else {
    DialogHidden
}

/*
 * Renders a TalvovioProgressDialog through ProgressDialog using its message, so a null message
 * falls back to the default string resource.
 */
package de.talvovio.meincongstar.core.ui.dialogs

import androidx.compose.runtime.Composable
import androidx.compose.ui.window.DialogProperties

@Composable
fun TalvovioProgressDialogContent(dialog: TalvovioProgressDialog) {
    // Back press calls TalvovioProgressDialogDismiss; a tap outside never dismisses.
    ProgressDialog(
        onDismiss = TalvovioProgressDialogDismiss(dialog),
        message = dialog.message,
        properties = DialogProperties(dismissOnBackPress = true, dismissOnClickOutside = false)
    )
}

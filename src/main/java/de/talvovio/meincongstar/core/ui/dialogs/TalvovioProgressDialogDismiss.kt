/*
 * Tears down persistent dialogs only. It clears the shared current dialog, runs every view
 * listener, marks the dialog as not showing, and empties the activity's progress_dialog_parent
 * view. Calls on other dialogs do nothing.
 */
package de.talvovio.meincongstar.core.ui.dialogs

import androidx.compose.ui.platform.ComposeView
import de.talvovio.meincongstar.core.util.findActivity
import de.talvovio.penny.R

class TalvovioProgressDialogDismiss(private val dialog: TalvovioProgressDialog) : () -> Unit {
    override fun invoke() {

        if (dialog.persistent) {
            TalvovioProgressDialog.current = null

            dialog.listeners.viewListeners.forEach {
                it()
            }

            dialog.showing = false

            // If there is no activity or no such view, the safe-call chain skips the content
            // reset.
            dialog.context.findActivity()
                ?.findViewById<ComposeView>(R.id.progress_dialog_parent)
                ?.setContent(ComposableSingletonsTalvovioProgressDialogKt.progressDialogContent)
        }
    }
}

package de.talvovio.meincongstar.shared.ui.dialogs

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * The older app's dialog: a title, a message and up to three buttons, as an [AppDialogBuilder]
 * puts them together. Tapping a button calls its listener and closes the dialog.
 */
class AppDialog(context: Context) : AlertDialog(context)

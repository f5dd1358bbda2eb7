package de.talvovio.meincongstar.features.forceupdate

import android.app.Activity
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialog
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialogBuilder
import de.talvovio.meincongstar.shared.util.ExternalUrls
import de.talvovio.penny.R
import javax.inject.Inject

/**
 * The dialog that asks the user to update the app before going on: the backend's texts (or the
 * app's own), and a button that opens the update page. It cannot be dismissed.
 */
class ForcedUpdateDialogBuilder @Inject constructor(private val externalUrls: ExternalUrls) {

    fun buildAndShowDialog(activity: Activity, info: ForcedUpdateInfo): AppDialog {
        val url = info.url ?: activity.getString(R.string.playstore_url)
        val dialog = AppDialogBuilder(activity)
            .setTitle(info.title ?: activity.getString(R.string.forced_update_dialog_title))
            .setMessage(info.message ?: activity.getString(R.string.forced_update_dialog_message))
            .setCancelable(false)
            .setPositiveButton(info.buttonLabel ?: activity.getString(R.string.forced_update_dialog_button)) {
                externalUrls.openUrl(activity, url)
            }
            .build()
        dialog.show()
        return dialog
    }
}

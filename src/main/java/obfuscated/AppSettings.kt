package obfuscated

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/** The system's settings page of this app, where its permissions are given and taken back. */
object AppSettings {

    fun openAppSettings(context: Context) {
        context.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
        )
    }
}

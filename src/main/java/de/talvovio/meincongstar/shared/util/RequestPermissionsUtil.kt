package de.talvovio.meincongstar.shared.util

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import javax.inject.Inject

/**
 * Dials service codes (USSD) once the user allows phone calls.
 */
class RequestPermissionsUtil @Inject constructor() {

    /**
     * Calls [ussdCode] (e.g. "*100*4") right away when calls are allowed; otherwise asks for the
     * permission with [requestCode], and the activity calls again once it is granted.
     */
    fun requestCallPermission(activity: Activity, requestCode: Int, ussdCode: String) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            activity.startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode("$ussdCode#"))))
        } else {
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CALL_PHONE), requestCode)
        }
    }
}

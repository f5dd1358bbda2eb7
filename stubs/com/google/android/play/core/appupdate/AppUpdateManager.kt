// Stand-in for Play In-App Updates' update manager (com.google.android.play:app-update), which no
// reachable registry serves. There is no app store on this device: the store offers an update only
// when a run says it has one, with the system property `appupdate.available=true`.
package com.google.android.play.core.appupdate

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.play.core.install.model.UpdateAvailability

class AppUpdateManager internal constructor() {

    val appUpdateInfo: Task<AppUpdateInfo>
        get() = Tasks.forResult(
            AppUpdateInfo(
                if (System.getProperty("appupdate.available").toBoolean()) UpdateAvailability.UPDATE_AVAILABLE
                else UpdateAvailability.UPDATE_NOT_AVAILABLE
            )
        )

    /** Starts the store's update screen (the app's store page); false when the update can't be started. */
    fun startUpdateFlowForResult(appUpdateInfo: AppUpdateInfo, activity: Activity, options: AppUpdateOptions, requestCode: Int): Boolean {
        if (appUpdateInfo.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE) return false
        val storePage = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}"))
        activity.runOnUiThread { activity.startActivityForResult(storePage, requestCode) }
        return true
    }
}

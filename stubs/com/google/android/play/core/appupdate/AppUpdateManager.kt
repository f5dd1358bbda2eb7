// Stand-in for Play In-App Updates' update manager (com.google.android.play:app-update), which no
// reachable registry serves: without an app store there is never an update to install.
package com.google.android.play.core.appupdate

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.play.core.install.model.UpdateAvailability

class AppUpdateManager internal constructor() {

    val appUpdateInfo: Task<AppUpdateInfo>
        get() = Tasks.forResult(AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE))

    /** Starts the store's update screen; false when the update can't be started. */
    fun startUpdateFlowForResult(appUpdateInfo: AppUpdateInfo, activity: Activity, options: AppUpdateOptions, requestCode: Int): Boolean =
        appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
}

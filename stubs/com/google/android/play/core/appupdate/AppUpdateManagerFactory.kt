// Stand-in for Play In-App Updates (com.google.android.play:app-update), which no reachable
// registry serves. There is no app store on this device: the store offers an update only when a run
// sets `appupdate.available=true` (see AppUpdateManager).
package com.google.android.play.core.appupdate

import android.content.Context

object AppUpdateManagerFactory {
    @JvmStatic
    fun create(context: Context): AppUpdateManager = AppUpdateManager()
}

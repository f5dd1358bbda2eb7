// Stand-in for Play In-App Updates (com.google.android.play:app-update), which no reachable
// registry serves. There is no app store on this device: the store never offers an update.
package com.google.android.play.core.appupdate

import android.content.Context

object AppUpdateManagerFactory {
    @JvmStatic
    fun create(context: Context): AppUpdateManager = AppUpdateManager()
}

// Stand-in for Play In-App Updates' update options (com.google.android.play:app-update), which no
// reachable registry serves.
package com.google.android.play.core.appupdate

class AppUpdateOptions private constructor(val appUpdateType: Int) {
    companion object {
        @JvmStatic
        fun defaultOptions(appUpdateType: Int) = AppUpdateOptions(appUpdateType)
    }
}

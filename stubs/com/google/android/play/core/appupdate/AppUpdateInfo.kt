// Stand-in for Play In-App Updates' update information (com.google.android.play:app-update), which
// no reachable registry serves.
package com.google.android.play.core.appupdate

class AppUpdateInfo internal constructor(private val updateAvailability: Int) {
    fun updateAvailability(): Int = updateAvailability
}

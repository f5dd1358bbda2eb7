// Stand-in for the Airship SDK's take-off and shared instance (com.urbanairship.android), which no
// registry serves. There is no Airship server: take-off keeps the options, hands the instance to
// the ready callback and registers a channel made on this device. As the SDK does, it follows the
// app's current activity (in-app messages show over it) and opens deep links in the app.
package com.urbanairship

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.urbanairship.automation.InAppAutomation
import com.urbanairship.channel.AirshipChannel
import com.urbanairship.contacts.Contact
import com.urbanairship.push.PushManager

class UAirship private constructor(private val application: Application, airshipConfigOptions: AirshipConfigOptions) {

    val privacyManager = PrivacyManager(airshipConfigOptions.enabledFeatures)

    val contact = Contact()

    val pushManager = PushManager(application, privacyManager, airshipConfigOptions)

    val channel = AirshipChannel()

    private val activityTracker = ActivityTracker()

    @Volatile
    internal var currentActivity: Activity? = null

    /** Opens [deepLink] in the app, as the SDK's deep-link action does. */
    fun deepLink(deepLink: String) {
        application.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)).setPackage(application.packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    fun interface OnReadyCallback {
        fun onAirshipReady(airship: UAirship)
    }

    private inner class ActivityTracker : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) { currentActivity = activity }
        override fun onActivityPaused(activity: Activity) { if (currentActivity == activity) currentActivity = null }
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    companion object {
        @Volatile
        private var instance: UAirship? = null

        @Volatile
        private var takingOff = false

        /** One instance per application: a new one (a test's) takes off anew. */
        @JvmStatic
        fun isFlying(): Boolean = instance?.application?.let { it === currentApplication() } ?: false

        private fun currentApplication(): Any? =
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null)

        @JvmStatic
        fun isTakingOff(): Boolean = takingOff

        @JvmStatic
        fun shared(): UAirship = checkNotNull(instance?.takeIf { isFlying() }) { "Take off must be called before shared()" }

        @JvmStatic
        fun takeOff(application: Application, options: AirshipConfigOptions, readyCallback: OnReadyCallback?) {
            takingOff = true
            val airship = UAirship(application, options)
            InAppAutomation.shared().isPaused = false
            application.registerActivityLifecycleCallbacks(airship.activityTracker)
            instance = airship
            takingOff = false
            readyCallback?.onAirshipReady(airship)
            airship.channel.register()
        }
    }
}

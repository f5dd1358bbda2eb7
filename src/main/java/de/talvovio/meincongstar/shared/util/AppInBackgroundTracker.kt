package de.talvovio.meincongstar.shared.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import de.talvovio.injection.ApplicationScope
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Notices when the app goes to the background: no activity of it is started any more. A screen
 * asks on its return whether that happened meanwhile.
 */
@ApplicationScope
@Singleton
class AppInBackgroundTracker @Inject constructor(application: Application) : Application.ActivityLifecycleCallbacks {

    private var startedActivities = 0
    private var wentToBackground = false

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    /**
     * True when the app was in the background since the last call.
     */
    fun wasInBackground(): Boolean = wentToBackground.also { wentToBackground = false }

    override fun onActivityStarted(activity: Activity) {
        startedActivities++
    }

    override fun onActivityStopped(activity: Activity) {
        startedActivities--
        if (startedActivities <= 0 && !activity.isChangingConfigurations) {
            startedActivities = 0
            wentToBackground = true
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
    override fun onActivityDestroyed(activity: Activity) = Unit
}

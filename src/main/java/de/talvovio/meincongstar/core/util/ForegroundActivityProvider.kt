/*
 * Tracks whether the app's MainActivity is in the foreground, as a StateFlow plus a derived
 * boolean flow. Three signals clear it: a trim-memory UI-hidden callback, a screen-off broadcast,
 * and a MainActivity stop that survives a 700 ms grace delay. Each signal stores a background
 * timestamp in SystemDataStore before clearing. The state changes only once this object is
 * registered for component callbacks and broadcasts, and its inner class for activity lifecycle
 * callbacks.
 */
package de.talvovio.meincongstar.core.util

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import androidx.fragment.app.FragmentActivity
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.ui.MainActivity
import java.time.LocalDateTime
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import obfuscated.ActivityLifecycleCallbacksAdapter
import obfuscated.AppLogger
import javax.inject.Singleton as AppSingleton
import java.time.Clock
import javax.inject.Inject
import obfuscated.Repository

@Repository
@AppSingleton
class ForegroundActivityProvider @Inject constructor(
    private val app: Application,
    private val clock: Clock,
    private val systemDataStore: SystemDataStore,
) : BroadcastReceiver(), ComponentCallbacks2 {
    val activityState = MutableStateFlow<MainActivity?>(null)
    /**
     * The pending delayed clear started by a stop; at most one exists, since every resume or stop
     * cancels the previous one.
     */
    private var backgroundJob: Job? = null

    /**
     * True exactly while a MainActivity is held in activityState.
     */
    val appIsInForegroundFlow = activityState.mapState { activity: MainActivity? -> activity != null }

    fun getCurrentActivity(): MainActivity? = activityState.value

    /**
     * The activity last resumed, of either generation of the app (an older screen too), until it
     * is destroyed: the system's prompts for the stored login (biometrics, password manager) open
     * over it.
     */
    var shownActivity: FragmentActivity? = null
        private set

    fun recordBackgroundTime() {
        // Records only while an activity is held, so a later signal after one has already cleared
        // the state does not overwrite the first timestamp.
        if (activityState.value != null) {
            systemDataStore.appGoesToBgTimestamp.value = SystemDataStore.formatDateTime(LocalDateTime.now(clock))
        }
    }

    override fun onConfigurationChanged(configuration: Configuration) {}
    override fun onLowMemory() {}
    override fun onTrimMemory(level: Int) {
        // Other trim levels are ignored; only the level sent when all UI is hidden counts as going
        // to background.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            AppLogger.d("app went to background")
            recordBackgroundTime()
            activityState.value = null
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        try {
            when (intent.action) {
                Intent.ACTION_SCREEN_OFF -> {
                    AppLogger.d("screen locked => app went to background")
                    recordBackgroundTime()
                    activityState.value = null
                }
            }
        } catch (ex: Exception) {
            AppLogger.e(ex, "Error while receiving broadcast")
        }
    }

    inner class ForegroundActivityLifecycleCallback : ActivityLifecycleCallbacksAdapter() {
        override fun onActivityResumed(activity: Activity) {
            // A resume within the grace delay cancels the pending clear, so switching screens is
            // not counted as going to background.
            backgroundJob?.cancel()
            backgroundJob = null
            // Other activities leave activityState unchanged, so the last MainActivity stays held
            // while they are shown.
            if (activity is MainActivity) {
                activityState.value = activity
            }
            if (activity is FragmentActivity) shownActivity = activity
        }

        override fun onActivityDestroyed(activity: Activity) {
            // Identity comparison: destroying any other activity keeps the current reference.
            if (activity === shownActivity) shownActivity = null
        }

        override fun onActivityStopped(activity: Activity) {
            backgroundJob?.cancel()
            backgroundJob = null
            // Only stopping the tracked MainActivity schedules a clear; stops of other activities
            // just cancel any pending job.
            if (activity === activityState.value) {
                // Cancelled again if an activity resumes before the delay ends
                backgroundJob = CoroutineScope(Dispatchers.Main).launch {
                    try {
                        // For example, MainActivity stopped at 0 ms and resumed at 400 ms: the job
                        // is cancelled and no timestamp is written.
                        delay(700)
                        recordBackgroundTime()
                        activityState.value = null
                    } catch (ex: CancellationException) {
                    } catch (ex: Exception) {
                        AppLogger.w(ex, "Error while setting AppGoesToBGTimestamp")
                    }
                }
            }
        }
    }
}

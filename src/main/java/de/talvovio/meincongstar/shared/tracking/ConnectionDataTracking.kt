package de.talvovio.meincongstar.shared.tracking

import android.app.Activity
import de.talvovio.injection.ApplicationScope
import de.talvovio.meincongstar.core.tracking.Tracking
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Tracking of the connection data report (the list of calls and SMS and its settings): where it
 * was opened from, what it showed, the switch and failures.
 */
@ApplicationScope
@Singleton
class ConnectionDataTracking @Inject constructor(
    private val tracking: Tracking,
    private val viewAndEventTracking: ViewAndEventTracking
) {

    /** The report was opened from the screen named [screen] ("Overview", "Charge"). */
    fun trackOpened(screen: String) = report("opened", screen)

    /** What the report showed: "shown", "no data available" or "inactive". */
    fun trackEvent(state: String) = report("state", state)

    fun trackActiveToggled(isActive: Boolean) = report("active_toggled", isActive.toString())

    fun trackError(errorReason: String?) =
        tracking.trackEvent(EVENT_NAME, TrackingEventType.TechnicalFailure, EVENT_NAME, mapOf("error_reason" to errorReason))

    fun trackView(activity: Activity, view: LegacyTrackedViews) = viewAndEventTracking.trackView(activity, view)

    private fun report(detail: String, value: String) =
        tracking.trackEvent(EVENT_NAME, TrackingEventType.Action, EVENT_NAME, mapOf(detail to value))

    companion object {
        private const val EVENT_NAME = "connection_data"
    }
}

package de.talvovio.meincongstar.shared.tracking

import android.app.Activity
import de.talvovio.injection.ApplicationScope
import de.talvovio.meincongstar.core.tracking.Tracking
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The older app's tracking: reports the events and views of its screens through the app's
 * [Tracking]. A value that goes with an event is reported as its text under "event_value".
 */
@ApplicationScope
@Singleton
class ViewAndEventTracking @Inject constructor(private val tracking: Tracking) {

    fun track(event: TrackedEvent) = trackEvent(event)

    fun <T> track(event: TrackedEvent, value: T) = trackEvent(event, value)

    fun <T> track(event: TrackedEvent, value: T, additionalParameters: Map<String, String>) =
        report(event, mapOf(EVENT_VALUE to textOf(value)) + additionalParameters)

    fun trackEvent(event: TrackedEvent) = report(event, emptyMap())

    fun <T> trackEvent(event: TrackedEvent, value: T) = report(event, mapOf(EVENT_VALUE to textOf(value)))

    /**
     * Reports the view of a screen; views marked to be tracked as events are also reported as an
     * event under their name.
     */
    fun trackView(activity: Activity, view: LegacyTrackedViews) {
        tracking.trackViewEventWithParams(listOf(view.commonName), mapOf(SCREEN_CLASS to activity.javaClass.simpleName))
        if (view.trackAsEvent) {
            tracking.trackEvent(view.commonName, TrackingEventType.Action, view.commonName, emptyMap())
        }
    }

    fun trackScreen(screenName: String, screenClass: String) =
        tracking.trackViewEventWithParams(listOf(screenName), mapOf(SCREEN_CLASS to screenClass))

    fun setUserProperty(property: UserProperties, value: Boolean) =
        tracking.setExtraProperty(property.propertyName, value.toString(), setInDataLayer = true)

    private fun report(event: TrackedEvent, params: Map<String, Any?>) =
        tracking.trackEvent(event.commonName, event.eventType, event.commonName, params)

    /** A throwable is reported by its message (or its class name when it has none). */
    private fun textOf(value: Any?): String? = when (value) {
        is Throwable -> value.message ?: value.javaClass.simpleName
        else -> value?.toString()
    }

    companion object {
        private const val EVENT_VALUE = "event_value"
        private const val SCREEN_CLASS = "screen_class"
    }
}

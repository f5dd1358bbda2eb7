// Stand-in for the analytics service behind the second tracker (not part of this build).
package de.talvovio.meincongstar.core.tracking

/**
 * The second tracker, which gets only the name of an event (no parameters). The analytics service
 * behind it is not part of this build, so the names go nowhere.
 */
object AnalyticsTracker {
    fun trackEvent(name: String) = Unit
}

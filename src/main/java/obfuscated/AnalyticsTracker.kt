package obfuscated

import de.talvovio.injection.Injector
import kotlin.concurrent.withLock

/**
 * Sends events to the push provider's analytics, where they can trigger in-app messages.
 */
interface AnalyticsTracker {
    fun trackCustomEvent(event: String)

    companion object {
        /** Sends the event that triggers the in-app message of the dashboard dialog [key]. */
        fun trackDialog(key: String) {
            Injector.lock.withLock { Injector.applicationScope.getAll<AnalyticsTracker>() }.forEach { it.trackCustomEvent(key) }
        }

        /** Sends the custom event [event] (e.g. a completed booking). */
        fun trackEvent(event: String) = trackDialog(event)
    }
}

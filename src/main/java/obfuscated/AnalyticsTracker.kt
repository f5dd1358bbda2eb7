package obfuscated

/**
 * Sends events to the push provider's analytics, where they can trigger in-app messages.
 */
interface AnalyticsTracker {
    fun trackCustomEvent(event: String)
}

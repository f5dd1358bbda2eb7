package de.talvovio.meincongstar.core.push

/**
 * When false arrives, queued events are discarded rather than replayed.
 */
class AirshipAnalyticsAuthenticationObserver(private val receiver: AirshipAnalytics) : Function1<Boolean, Unit> {
  override fun invoke(p0: Boolean) {
    // Drop queued events once the user is no longer authenticated
    if (!p0) receiver.trackingEventQueue.clear()
  }
}

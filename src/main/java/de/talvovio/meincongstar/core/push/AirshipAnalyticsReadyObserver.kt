/*
 * Takes Airship readiness changes, stores them on AirshipAnalytics and, when ready, replays its
 * queued events.
 */
package de.talvovio.meincongstar.core.push

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

import obfuscated.AppLogger

class AirshipAnalyticsReadyObserver(private val receiver: AirshipAnalytics) : Function1<Boolean, Unit> {
  override fun invoke(p0: Boolean) {
    this.handleAirshipIsReady(p0)
  }

  fun handleAirshipIsReady(airshipIsReady: Boolean) {
    // The flag is set before the replay coroutine takes the mutex, so any trackCustomEvent
    // coroutine that locks afterward tracks directly instead of queueing.
    receiver.airshipIsReady = airshipIsReady
    AppLogger.info("AIRSHIP is ready: $airshipIsReady | trackingEventQueue.size: ${receiver.trackingEventQueue.size}")
    // A false value only clears the flag, and queued events stay until a later true value or a
    // logout.
    GlobalScope.launch {
      receiver.mutex.withLock {
        // Replay events queued while Airship was not ready
        if (airshipIsReady && receiver.trackingEventQueue.isNotEmpty()) {
          receiver.trackingEventQueue.forEach { it.invoke() }
          receiver.trackingEventQueue.clear()
        }
      }
    }
  }
}

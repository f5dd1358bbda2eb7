/*
 * Records Airship readiness on AirshipHub and re-applies any pending push state, whether the new
 * value is true or false.
 */
package de.talvovio.meincongstar.core.push

import obfuscated.AppLogger

class AirshipHubInitializeObserver1(private val receiver: AirshipHub) : Function1<Boolean, Unit> {
  override fun invoke(p0: Boolean) {
    AppLogger.info("AIRSHIP: airshipIsReady: $p0")
    receiver.airshipReady = p0
    receiver.pendingPushState?.let { pendingPushState ->
      receiver.applyPushState(pendingPushState)
    }
  }
}

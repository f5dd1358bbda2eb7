package de.talvovio.meincongstar.core.push

import android.util.Log

import de.talvovio.meincongstar.core.models.oauth.AuthRepository

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import obfuscated.AirshipEventTracker
import obfuscated.AnalyticsTracker
import obfuscated.AppLogger
import obfuscated.CustomEvent
import obfuscated.Inject
import obfuscated.Repository
import obfuscated.SingleInstance

/**
 * Until Airship reports ready, events are held as closures and tracked later instead of being sent
 * at once.
 */
@Repository
@SingleInstance
class AirshipAnalytics @Inject constructor(
	val authRepository: AuthRepository,
	val airshipEventTracker: AirshipEventTracker
) : AnalyticsTracker {

	// Events tracked before Airship is ready; replayed once it reports ready
	val trackingEventQueue = mutableListOf<()->Unit>()
	val mutex = Mutex()
	/**
	 * Set by the ready observer; while false, every event goes into the queue.
	 */
	var airshipIsReady = false

	override fun trackCustomEvent(event: String) {
		AppLogger.info("AIRSHIP trackCustomEvent: $event IAA triggered | airshipAndTrackingReady: $airshipIsReady" )
		Log.d("AirshipTest","Custom trigger '$event' sent")
		if (airshipIsReady){
			CustomEvent(CustomEvent.Builder(event)).track()
		}else {
			AppLogger.info("AIRSHIP trackCustomEvent: $event add to queue")
			// Events are queued inside a coroutine under the same mutex that guards replay, so
			// adding and replaying never run at the same time.
			GlobalScope.launch {
				mutex.withLock {
					trackingEventQueue.add { CustomEvent(CustomEvent.Builder(event)).track() }
				}
			}
		}
	}
}

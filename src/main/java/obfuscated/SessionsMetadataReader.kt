/*
 * Reads session settings from the app's manifest metadata, which is captured once at construction.
 * Each getter returns null when its key is missing, so callers can fall back to other sources.
 * fetchSettings has nothing to load because the metadata is static.
 */
package obfuscated

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

import kotlin.time.DurationUnit

class SessionsMetadataReader(context: Context) : SessionSettingsSource {

    val metaData: Bundle = with(context) {
        val applicationInfo = packageManager.getApplicationInfo(
            packageName,
            PackageManager.GET_META_DATA
        )
        // An app with no meta-data gives null here; Bundle.EMPTY turns every later lookup into a
        // plain miss.
        applicationInfo.metaData ?: Bundle.EMPTY
    }

    override fun getSessionsEnabled(): Boolean? {
        val metaData = metaData
        // containsKey is needed because getBoolean returns false for a missing key, which would
        // make "absent" look the same as "disabled".
        return if (metaData.containsKey("firebase_sessions_enabled")) {
            metaData.getBoolean("firebase_sessions_enabled")
        } else {
            null
        }
    }

    override fun getSessionRestartTimeout(): TimeoutDuration? {
        val metaData = metaData
        return if (metaData.containsKey("firebase_sessions_sessions_restart_timeout")) {
            // The value is taken as whole seconds; for example, 1800 becomes a 30-minute restart
            // timeout.
            val sessionTimeoutSeconds = metaData.getInt("firebase_sessions_sessions_restart_timeout")
            val restartTimeout = Durations.toDuration(sessionTimeoutSeconds, DurationUnit.SECONDS)
            TimeoutDuration(restartTimeout)
        } else {
            null
        }
    }

    override fun getSamplingRate(): Double? {
        val metaData = metaData
        return if (metaData.containsKey("firebase_sessions_sampling_rate")) {
            metaData.getDouble("firebase_sessions_sampling_rate")
        } else {
            null
        }
    }

    /**
     * Nothing to fetch: the values come from the manifest, so this returns immediately.
     */
    override suspend fun fetchSettings(): Unit {
        return Unit
    }

    companion object Defaults
}

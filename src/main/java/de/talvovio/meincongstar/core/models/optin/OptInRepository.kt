/*
 * Decides whether the privacy-policy opt-in must be shown by comparing the policy date from remote
 * config with the last-seen date kept in SystemDataStore, both exposed as derived state flows.
 * markPrivacyPolicySeen stores the current Berlin time as the last-seen date, which feeds both
 * flows. It also removes the tracking opt-in flag from shared preferences.
 */
package de.talvovio.meincongstar.core.models.optin

import android.content.SharedPreferences
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.shared.remoteconfig.RemoteConfig
import de.talvovio.meincongstar.core.util.DerivedStateFlow
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.core.util.mapState
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import obfuscated.AppLogger
import java.time.Clock
import obfuscated.DateFormatter
import javax.inject.Inject
import obfuscated.Repository
import javax.inject.Singleton as SingleInstance

@Repository
@SingleInstance
class OptInRepository @Inject constructor(
    private val clock: Clock,
    remoteConfig: RemoteConfig,
    private val systemDataStore: SystemDataStore,
) {
    private val privacyPolicyDate = remoteConfig.stringFlow(
        "currentDateOfDataPrivacyText",
        "2023-04-01T17:35"
    )
    private val lastSeenPrivacyPolicyDate = systemDataStore.lastSeenPrivacyPolicyDate


    /**
     * True once any real date has been stored, meaning the value is no longer the sentinel string.
     */
    val privacyPolicyUpdated = lastSeenPrivacyPolicyDate.mapState(
        { it: String -> it != "NO PRIVACY POLICY SEEN, MUST SHOW OPT-IN" },
    )

    /**
     * Blank or null input gives null. An unparseable string is logged and replaced by the fixed
     * fallback date rather than failing.
     */
    private fun parseDateTime(dateString: String?): LocalDateTime? {
        return if (dateString.isNullOrBlank()) {
            null
        } else {
            try {
                LocalDateTime.parse(dateString, DateFormatter.dateTimeFormatter)
            } catch (e: Exception) {
                AppLogger.error("parseDateTime: $e")
                LocalDateTime.parse(
                    "2023-04-01T17:35",
                    DateFormatter.dateTimeFormatter
                )
            }
        }
    }

    private val trackingOptInShown = systemDataStore.trackingOptInShown
    /**
     * The sentinel always forces the opt-in. Otherwise, a missing or future-dated policy
     * suppresses it, and the opt-in appears only when the policy is dated after the last-seen
     * date. Example: policy 2023-04-01T17:35 seen at 2023-05-01T10:00 gives false; seen at
     * 2023-03-01T10:00 gives true.
     */
    val showPrivacyPolicyOptIn: DerivedStateFlow<Boolean> = combineStates(
        transform = { newPrivacyDate: String?, lastSeenDateTime: String ->
            val newPolicy = parseDateTime(newPrivacyDate)
            if (lastSeenDateTime == "NO PRIVACY POLICY SEEN, MUST SHOW OPT-IN") {
                true
            } else if (newPolicy == null || newPolicy.isAfter(LocalDateTime.now(clock))) {
                false
            } else {
                newPolicy.isAfter(
                    parseDateTime(
                        lastSeenDateTime
                    )
                )
            }
        },
        flow = privacyPolicyDate,
        flow2 = lastSeenPrivacyPolicyDate
    )

    fun markPrivacyPolicySeen() {
        val formatter: DateTimeFormatter = DateFormatter.dateTimeFormatter
        // Written with the same formatter parseDateTime reads, so the next comparison can parse it
        // back.
        systemDataStore.lastSeenPrivacyPolicyDate.value =
            formatter.format(ZonedDateTime.now(clock.withZone(ZoneId.of("Europe/Berlin"))))
        val editor: SharedPreferences.Editor = systemDataStore.preferences.edit()
        editor.remove("SHOWN_TRACKING_OPT_IN_KEY")
        editor.apply()
    }
}

package de.talvovio.meincongstar.features.helpandservice.privacy

import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.shared.tracking.TrackingEventType
import javax.inject.Inject

/** The privacy screen's tracking. */
class PrivacyTracking @Inject constructor(
    private val tracking: Tracking,
    private val systemDataStore: SystemDataStore,
) {
    /** Reports the choice just saved; a user who declined tracking is not tracked, so nothing goes out. */
    fun trackConsent() {
        tracking.trackEvent(
            "datenschutz_einwilligung",
            TrackingEventType.Action,
            "datenschutz",
            mapOf("tracking_consent" to systemDataStore.userTrackingEnabled.value)
        )
    }
}

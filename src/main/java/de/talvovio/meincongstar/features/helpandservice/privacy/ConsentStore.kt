package de.talvovio.meincongstar.features.helpandservice.privacy

import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.models.optin.OptInRepository
import javax.inject.Inject

/**
 * Keeps the user's privacy choice: whether tracking is allowed, and that the current privacy
 * policy was seen, so the login shows the opt-in no more.
 */
class ConsentStore @Inject constructor(
    private val systemDataStore: SystemDataStore,
    private val optInRepository: OptInRepository,
) {
    fun saveConsent(enabled: Boolean) {
        systemDataStore.userTrackingEnabled.value = enabled
        optInRepository.markPrivacyPolicySeen()
    }
}

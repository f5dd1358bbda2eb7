package obfuscated

import javax.inject.Inject

/**
 * Injected into AirshipAnalytics; the code calls no member of it.
 */
class AirshipEventTracker @Inject constructor()

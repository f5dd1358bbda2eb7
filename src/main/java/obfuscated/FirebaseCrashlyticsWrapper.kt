package obfuscated

import javax.inject.Inject

/**
 * Injected into Tracking; the code calls no member of it.
 */
class FirebaseCrashlyticsWrapper @Inject constructor()

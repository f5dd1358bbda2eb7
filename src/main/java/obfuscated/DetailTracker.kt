package obfuscated

import javax.inject.Inject

/** Tracking of the message detail screen; its page view is tracked by the screen itself. */
class DetailTracker @Inject constructor()

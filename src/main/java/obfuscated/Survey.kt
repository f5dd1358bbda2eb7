package obfuscated

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The in-app survey the help and service screen offers as "App bewerten". A plain stand-in for the
 * survey service, which this build has none of: the survey is offered, and showing it counts how
 * often the service was asked to show it (the start prints it as the phone would open it).
 */
@Singleton
class Survey @Inject constructor() {

    private val enabled = MutableStateFlow(true)

    /** Whether the survey (and with it the screen's feedback part) is offered. */
    fun isEnabled(): StateFlow<Boolean> = enabled

    /** How often the survey was shown. */
    var timesShown = 0
        private set

    fun show() {
        AppLogger.info("No survey service in this build, no survey is shown.")
        timesShown++
    }
}

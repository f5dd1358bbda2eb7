package obfuscated

import android.os.SystemClock

/**
 * Debounce helper: a click is valid only if at least EVENT_WAIT_TIME milliseconds
 * have passed since the last valid click.
 */
class ClickDebouncer {
    private var lastClickTime: Long = 0L

    val isValidClick: Boolean
        get() {
            val currentTime = SystemClock.uptimeMillis()

            // If the last valid click was at 1000 ms, a click at 1500 is ignored and one at 1600
            // is accepted. Ignored clicks do not reset the timer.
            return if ((currentTime - lastClickTime) < EVENT_WAIT_TIME) {
                AppLogger.log("Clicked too quickly: ignored")
                false
            } else {
                lastClickTime = currentTime
                true
            }
        }

    companion object {
        private const val EVENT_WAIT_TIME = 600L
    }
}

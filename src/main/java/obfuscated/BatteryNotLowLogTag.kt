/*
 * Holds one WorkManager log tag, made with Logger.tagWithPrefix.
 */
package obfuscated

import androidx.work.Logger

object BatteryNotLowLogTag {
    val TAG: String = Logger.tagWithPrefix("BatteryNotLowTracker")
}

/*
 * Persisted scheduling state of one dialog, whose mutable flags and time stamps the repository
 * changes in place.
 */
package de.talvovio.meincongstar.core.dialog

import androidx.annotation.Keep
import java.util.concurrent.TimeUnit

@Keep
data class DialogPriority(
    val name: DialogName?,
    val priority: Int = 5,
    val redisplayAfter: Long = TimeUnit.DAYS.toMillis(5),
    var lastTimeShown: Long = 0L,
    var isActive: Boolean = false,
    var clearOnLogout: Boolean = true,
    var ignoreDialogCooldownInterval: Boolean = false,
    val checkConditionAfter: Long = 0L,
    var lastConditionCheck: Long = 0L,
) : Comparable<DialogPriority> {

    override fun compareTo(other: DialogPriority): Int {
        return when {
            // Descending order: priorities 8 and 5 give 5 - 8 = -3, so 8 sorts first, and equal
            // priorities compare as 0.
            this.priority != other.priority -> other.priority - this.priority
            else -> 0
        }
    }
}

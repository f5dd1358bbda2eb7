/*
 * Immutable bundle of a schedule's k info, its j data and an optional FrequencyChecker.
 */
package obfuscated

import com.urbanairship.automation.engine.j
import com.urbanairship.automation.engine.k

data class PreparedSchedule(
    val info: k,
    val data: j,
    val frequencyChecker: FrequencyChecker?
)

package obfuscated

import de.talvovio.meincongstar.features.login.runCountdown
import java.time.Clock
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * A resend countdown: [countdownEnd] is the wall-clock time (ms) it runs to, [remainingSeconds]
 * the whole seconds left, kept up to date by [startCountdown] until it reaches 0.
 */
class CountdownDelegateImpl(val clock: Clock) {
    val countdownEnd = MutableStateFlow(0L)
    val remainingSeconds = MutableStateFlow(0)
    var countdownJob: Job? = null

    suspend fun startCountdown() = runCountdown(this)
}

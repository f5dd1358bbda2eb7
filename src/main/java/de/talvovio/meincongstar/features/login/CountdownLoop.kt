/*
 * Publishes the whole seconds left until countdownEnd into remainingSeconds every half second,
 * stopping once it has written zero.
 */
package de.talvovio.meincongstar.features.login

import obfuscated.CountdownDelegateImpl

internal suspend fun runCountdown(self: CountdownDelegateImpl) {
    do {
        val now = self.clock.millis()
        val msLeft = maxOf(0L, (self.countdownEnd.value) - now)
        val sLeft = msLeft / 1000

        self.remainingSeconds.value = sLeft.toInt()

        kotlinx.coroutines.delay(500)
    } while (sLeft > 0)
}

package de.talvovio.meincongstar.features.login

import java.time.Clock
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import obfuscated.CountdownDelegateImpl
import org.junit.Assert.assertEquals
import org.junit.Test

class CountdownLoopTest {

    /** A clock that moves on by one second each time it is read. */
    private class SteppingClock(private var now: Long) : Clock() {
        override fun getZone(): ZoneId = ZoneOffset.UTC
        override fun withZone(zone: ZoneId?): Clock = this
        override fun millis(): Long = now.also { now += 1000 }
        override fun instant(): Instant = Instant.ofEpochMilli(millis())
    }

    @Test
    fun tanCountdownShowsWholeSecondsLeftAndStopsAtZero() = runBlocking {
        val countdown = CountdownDelegateImpl(SteppingClock(0))
        countdown.countdownEnd.value = 2400
        val shown = mutableListOf<Int>()
        val collector = launch(start = CoroutineStart.UNDISPATCHED) {
            countdown.remainingSeconds.collect { shown += it }
        }

        countdown.startCountdown()
        collector.cancel()

        // 2400 ms, 1400 ms and 400 ms left: truncated to 2, 1 and 0, and the loop ends at 0
        assertEquals(listOf(0, 2, 1, 0), shown)
    }
}

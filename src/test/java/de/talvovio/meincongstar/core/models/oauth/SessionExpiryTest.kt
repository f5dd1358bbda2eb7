/*
 * Puts a TestClock into the app graph, stores an access token at its start time, then moves the
 * clock and asks AuthRepository.isSessionExpired. Exactly 20 minutes is still valid and one second
 * more expires the session. A new token restarts the count, and a persistent session stays valid
 * after five hours.
 */
package de.talvovio.meincongstar.core.models.oauth

import de.talvovio.injection.inject
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.testing.TestClock
import de.talvovio.meincongstar.testing.setUpAppGraph
import java.time.Duration
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A session ends 20 minutes after the last access token arrived, unless it is persistent.
 */
@RunWith(RobolectricTestRunner::class)
class SessionExpiryTest {

    private val clock = TestClock()
    private lateinit var dataStore: SystemDataStore
    private lateinit var authRepository: AuthRepository

    @Before
    fun setUp() {
        setUpAppGraph("http://localhost:1/", clock)
        dataStore = inject()
        authRepository = inject()
        // The token arrives at the clock's start, which both tests measure from.
        dataStore.setAccessToken("access")
    }

    @Test
    fun expiresTwentyMinutesAfterTheLastToken() {
        clock.now = clock.now.plus(Duration.ofMinutes(20))
        assertFalse(authRepository.isSessionExpired())

        clock.now = clock.now.plusSeconds(1)
        assertTrue(authRepository.isSessionExpired())

        // The token is refreshed at 20:01, so the next 20 minutes count from there.
        dataStore.setAccessToken("refreshed")
        assertFalse(authRepository.isSessionExpired())
    }

    @Test
    fun persistentSessionDoesNotExpire() {
        dataStore.sessionPersistent.value = true
        clock.now = clock.now.plus(Duration.ofHours(5))

        assertFalse(authRepository.isSessionExpired())
    }
}

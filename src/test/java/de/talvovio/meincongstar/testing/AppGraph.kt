package de.talvovio.meincongstar.testing

import android.app.Application
import android.os.Looper
import de.talvovio.injection.Injector
import de.talvovio.injection.Keys
import de.talvovio.meincongstar.di.ApplicationModule
import java.time.Clock
import java.time.Instant
import java.time.ZoneId
import javax.inject.Provider
import obfuscated.Config
import obfuscated.NetworkModule
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The application scope as the start sets it up for the data side: the Application, the app-wide
 * providers and the network module, with the backend at [backendUrl] and time from [clock].
 */
fun setUpAppGraph(backendUrl: String, clock: Clock = Clock.systemDefaultZone()) {
    Injector.clearAll()
    System.setProperty(Config.API_BASE_URL, backendUrl)
    val application = RuntimeEnvironment.getApplication()
    Injector.applicationScope.registerProvider<Application>(Keys[Application::class.java], Provider { application })
    Injector.applicationScope.registerProvider<Clock>(Keys[Clock::class.java], Provider { clock }, ignoreOverrideAttempts = true)
    Injector.applicationScope.registerModule(ApplicationModule())
    Injector.applicationScope.registerModule(NetworkModule())
}

/** A clock the test moves by hand. */
class TestClock(var now: Instant = Instant.parse("2024-05-01T10:00:00Z")) : Clock() {
    override fun getZone(): ZoneId = ZoneId.systemDefault()
    override fun withZone(zone: ZoneId): Clock = this
    override fun instant(): Instant = now
}

/**
 * Waits up to ten seconds (the whole suite runs under load), keeping the main looper running,
 * until [condition] holds.
 */
fun awaitCondition(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/**
 * Runs [block] off the main thread while the main looper keeps running, as the app's code posts
 * work to it, and returns its outcome.
 */
fun <T> runOffMain(block: suspend () -> T): Result<T> {
    var outcome: Result<T>? = null
    val thread = Thread { outcome = runCatching { kotlinx.coroutines.runBlocking { block() } } }
    thread.start()
    while (thread.isAlive) {
        shadowOf(Looper.getMainLooper()).idle()
        thread.join(10)
    }
    shadowOf(Looper.getMainLooper()).idle()
    return outcome!!
}

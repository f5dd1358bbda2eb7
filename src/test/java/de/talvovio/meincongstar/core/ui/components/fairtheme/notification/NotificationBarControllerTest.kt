/*
 * Tests when NotificationBarController drops a notification as the back stack changes, with a
 * clock the test moves by hand. entry builds a ScreenState whose destination is never built and
 * can be marked as a bottom sheet; moveTo reports a new stack to the controller. A notification
 * bound to a screen is marked once the stack leaves that screen. It is cleared by a stack change
 * more than five seconds on, even a change back to its own screen. Unbound notifications, and
 * stacks holding only overlays, never clear it.
 */
package de.talvovio.meincongstar.core.ui.components.fairtheme.notification

import android.os.Bundle
import de.talvovio.libs.navigation.NavController
import java.time.Clock
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import obfuscated.NavigationEntry
import obfuscated.NavigationRegistry
import obfuscated.ScreenState
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationBarControllerTest {

    /**
     * Its instant is whatever now holds, so time steps without waiting; the zone is fixed to UTC
     * and withZone returns the same clock.
     */
    private class SettableClock(var now: Instant) : Clock() {
        override fun getZone(): ZoneId = ZoneOffset.UTC
        override fun withZone(zone: ZoneId?): Clock = this
        override fun instant(): Instant = now
    }

    private val clock = SettableClock(Instant.parse("2024-05-01T10:00:00Z"))
    /**
     * The registry is empty because the controller is driven only through onDestinationChanged,
     * never by real navigation.
     */
    private val controller = NotificationBarController(clock, NavController(NavigationRegistry()))

    private fun entry(route: String, bottomSheet: Boolean = false) = ScreenState(
        route = route,
        destination = NavigationEntry(route, NavigationEntry.Options(bottomSheet = bottomSheet)) { error("not built") },
        arguments = Bundle(),
        savedViewModelKeys = emptySet(),
        resultTarget = null,
        result = null,
        scopeId = route,
        savedState = Bundle(),
    )

    /**
     * The new stack goes in as the second argument; the first and third stay empty.
     */
    private fun moveTo(vararg stack: ScreenState) =
        controller.onDestinationChanged(emptyList(), stack.toList(), emptyMap())

    @Test
    fun notificationBoundToAScreenIsClearedOnALaterStackChangeOnlyAfterFiveSeconds() {
        controller.showErrorMessage("Fehler", boundToScreen = "login")

        moveTo(entry("dashboard"))
        // marked for dismissal, but still within the grace period
        assertNotNull(controller.state.value)

        // Exactly five seconds on is still within the period, and one more second ends it, so the
        // limit is exclusive.
        clock.now = clock.now.plusSeconds(5)
        moveTo(entry("dashboard"))
        assertNotNull(controller.state.value)

        clock.now = clock.now.plusSeconds(1)
        // back on the bound screen: the mark stays, so the notification goes
        moveTo(entry("login"))
        assertNull(controller.state.value)
    }

    @Test
    fun overlaysAndUnboundNotificationsNeverDismiss() {
        controller.showErrorMessage("Fehler", boundToScreen = null)
        clock.now = clock.now.plusSeconds(60)
        // An unbound notification is still shown after 60 seconds, even with a bottom sheet on
        // top.
        moveTo(entry("dashboard"), entry("sheet", bottomSheet = true))
        assertNotNull(controller.state.value)

        controller.showErrorMessage("Fehler", boundToScreen = "login")
        clock.now = clock.now.plusSeconds(60)
        // only an overlay on top: nothing to compare with
        moveTo(entry("sheet", bottomSheet = true))
        assertNotNull(controller.state.value)
    }
}

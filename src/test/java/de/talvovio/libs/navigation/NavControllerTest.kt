/*
 * Tests NavController with a registry of five routes, whose factories each build a RecordingScreen
 * that counts its onEnter and onCreate calls. setUp builds a fresh registry and controller for
 * every test and attaches it to a Robolectric ComponentActivity before any navigation. The tests
 * expect paths to behave like file paths: a leading slash names the whole stack from its root, a
 * bare name pushes onto the current stack, and ".." goes up one level. The routes getter gives the
 * route names of the current stack, bottom first.
 */
package de.talvovio.libs.navigation

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.lifecycle.Lifecycle
import obfuscated.NavigationEntry
import obfuscated.NavigationRegistry
import obfuscated.Screen
import obfuscated.ScreenLifecycleOwner
import obfuscated.ScreenState
import obfuscated.SwitchStack
import obfuscated.resetToLogin
import obfuscated.then
import obfuscated.NavigateToPath
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Keeps the Bundle it was built with. The entered and created counters let a test check that each
 * lifecycle call ran exactly once on the top screen.
 */
class RecordingScreen(val arguments: Bundle) : Screen {
    var entered = 0
    var created = 0
    override fun onEnter(activity: ComponentActivity, screenState: ScreenState, navController: NavController) { entered++ }
    override fun onCreate(activity: ComponentActivity, viewLifecycleOwner: ScreenLifecycleOwner, backStackEntry: ScreenState) { created++ }
    @Composable override fun Body() {}
    @Composable override fun TopBar() {}
    @Composable override fun BottomBar() {}
}

@RunWith(RobolectricTestRunner::class)
class NavControllerTest {

    private lateinit var navController: NavController

    private val routes get() = navController.getCurrentBackStack().map { it.route }

    @Before
    fun setUp() {
        val registry = NavigationRegistry()
        listOf("login", "dashboard", "bills", "detail").forEach { route ->
            registry.register(NavigationEntry(route) { RecordingScreen(it) })
        }
        // This is the only entry with bottomSheet = true. The overlay test relies on it appearing
        // in backStackFlow by itself while the screen below it stays in the stack.
        registry.register(NavigationEntry("sheet", NavigationEntry.Options(bottomSheet = true)) { RecordingScreen(it) })
        navController = NavController(registry)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        navController.reattach(activity, false)
    }

    @Test
    fun `push, pop and relative paths change the current stack`() {
        navController.navigateToPath("/dashboard/bills", Bundle().apply { putString("month", "2026-11") })
        navController.navigateToPath("detail")
        assertEquals(listOf("dashboard", "bills", "detail"), routes)
        // The Bundle given with a path of several segments is expected to reach only the last
        // entry pushed, bills at index 1, and not dashboard.
        assertEquals("2026-11", navController.getCurrentBackStack()[1].arguments.getString("month"))

        assertTrue(navController.popBackStack())
        assertEquals(listOf("dashboard", "bills"), routes)

        // From dashboard/bills, "../detail" goes up past bills and then pushes detail, which
        // leaves dashboard/detail.
        navController.navigateToPath("../detail")
        assertEquals(listOf("dashboard", "detail"), routes)
    }

    @Test
    fun `an absolute path keeps the matching part of the stack and pushes the rest`() {
        navController.navigateToPath("/dashboard/bills/detail")
        val dashboard = navController.getCurrentBackStack().first()

        navController.navigateToPath("/dashboard/detail")
        assertEquals(listOf("dashboard", "detail"), routes)
        // The shared prefix "dashboard" is kept as the very same object, checked with ===. Only
        // the rest of the old stack is replaced. "/login" shares no prefix, so the whole stack is
        // replaced.
        assertTrue(dashboard === navController.getCurrentBackStack().first())

        navController.navigateToPath("/login")
        assertEquals(listOf("login"), routes)
    }

    @Test
    fun `only the top entry is built, entered and created`() {
        navController.navigateToPath("/dashboard/bills")
        val (below, top) = navController.getCurrentBackStack()

        // Entries below the top never build a screen, so screen.value stays null. Only the top
        // entry is built, entered once and created once, and its lifecycle reaches at least
        // CREATED.
        assertNull(below.screen.value)
        val screen = top.screen.value as RecordingScreen
        assertEquals(1, screen.entered)
        assertEquals(1, screen.created)
        assertTrue(top.lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED))
    }

    @Test
    fun `an overlay lies above the top screen and pauses it`() {
        navController.navigateToPath("/dashboard")
        navController.navigateToPath("sheet")
        val (dashboard, sheet) = navController.getCurrentBackStack()

        // backStackFlow holds only the sheet. The dashboard beneath it is held at STARTED, not
        // resumed.
        assertEquals(listOf(sheet), navController.backStackFlow.value)
        assertEquals(Lifecycle.State.STARTED, dashboard.lifecycleOwner.lifecycle.currentState)
        assertTrue(sheet.screen.value != null)
    }

    @Test
    fun `an unknown route leaves the stack alone and popping the last entry empties it`() {
        navController.navigateToPath("/dashboard")
        try {
            navController.navigateToPath("nowhere")
            fail("unknown route was accepted")
        } catch (expected: IllegalArgumentException) {
        }
        // The unknown route throws IllegalArgumentException and leaves the stack as it was.
        assertEquals(listOf("dashboard"), routes)

        assertTrue(navController.popBackStack())
        assertTrue(routes.isEmpty())
        // popBackStack empties the stack by removing its last entry, and returns false once
        // nothing is left to pop.
        assertFalse(navController.popBackStack())
    }

    @Test
    fun `emptying a tab stack returns to the stack before it, and a reset leaves the login alone`() {
        navController.navigateToPath("/login")
        // SwitchStack runs first, and the chained NavigateToPath then builds its path inside the
        // newly selected "dashboard" stack.
        navController.navigate(SwitchStack("dashboard").then(NavigateToPath("/dashboard", null)))
        assertEquals("dashboard", navController.currentStackKey)

        navController.popBackStack()
        // Popping the only entry of the tab stack drops that stack and returns to "default_stack",
        // where login still lies.
        assertEquals("default_stack", navController.currentStackKey)
        assertEquals(listOf("login"), routes)

        navController.navigate(SwitchStack("dashboard").then(NavigateToPath("/dashboard/bills", null)))
        navController.resetToLogin()
        // resetToLogin removes the tab stacks altogether and keeps the default stack with its
        // login entry.
        assertEquals(listOf("default_stack"), navController.stackKeys)
        assertEquals(listOf("login"), routes)
    }
}

/*
 * Tests BottomNavigationViewModel on a NavController with six routes that build RecordingScreens,
 * attached to a plain ComponentActivity. A LocalServer answers every request with 204. routes
 * lists the current stack's routes, and selectedTab gives the selected regular tab or null. A tab
 * click switches to a stack keyed by the tab's route, which keeps its screens when left and
 * entered again. A sheet item is pushed onto the current stack and marks More as selected. Logout
 * resets each Resettable, clears the access token, calls the server and leaves only the login
 * stack.
 */
package de.talvovio.meincongstar.core.ui.bottomnavigation

import androidx.activity.ComponentActivity
import de.talvovio.injection.Injector
import de.talvovio.injection.Keys
import de.talvovio.injection.inject
import de.talvovio.libs.navigation.NavController
import de.talvovio.libs.navigation.RecordingScreen
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.testing.LocalServer
import de.talvovio.meincongstar.testing.LocalServer.Reply
import de.talvovio.meincongstar.testing.awaitCondition
import de.talvovio.meincongstar.testing.setUpAppGraph
import javax.inject.Provider
import obfuscated.NavigationEntry
import obfuscated.NavigationRegistry
import obfuscated.Resettable
import obfuscated.SwitchStack
import obfuscated.NavigateToPath
import obfuscated.then
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The bottom bar's tabs are back stacks keyed by their route; the sheet's logout clears the
 * session and leaves only the login.
 */
@RunWith(RobolectricTestRunner::class)
class BottomNavigationViewModelTest {

    /**
     * A 204 without a body is enough for the logout call, whose request the last test reads back.
     */
    private val backend = LocalServer { Reply(204) }
    private lateinit var navController: NavController
    private lateinit var viewModel: BottomNavigationViewModel

    private val routes get() = navController.getCurrentBackStack().map { it.route }
    /**
     * null when no regular tab is selected, as after opening a sheet entry; singleOrNull also
     * gives null if more than one tab were selected.
     */
    private val selectedTab get() = viewModel.bottomBarUiState.value.tabs
        .filterIsInstance<BottomTabItem.RegularTabItem>().singleOrNull { it.isSelected }?.route

    @Before
    fun setUp() {
        // The app graph points at the local server before anything is injected, since the view
        // model's first two collaborators come from it.
        setUpAppGraph(backend.url)
        val registry = NavigationRegistry()
        listOf("login", "dashboard", "contract", "profile", "bills", "settings").forEach { route ->
            registry.register(NavigationEntry(route) { RecordingScreen(it) })
        }
        navController = NavController(registry)
        navController.reattach(Robolectric.buildActivity(ComponentActivity::class.java).setup().get(), false)
        // Starts on the dashboard stack with the dashboard screen, so the dashboard tab is
        // selected at first.
        navController.navigate(SwitchStack("dashboard").then(NavigateToPath("/dashboard", null)))
        viewModel = BottomNavigationViewModel(inject(), inject(), navController)
    }

    @After
    fun tearDown() = backend.close()

    @Test
    fun `a tab opens its own stack and finds it again as it was left`() {
        assertEquals("dashboard", selectedTab)

        viewModel.handleBottomBarEvent(BottomNavEvent.NavMenuItemClicked("contract"))
        assertEquals("contract", navController.currentStackKey)
        assertEquals(listOf("contract"), routes)
        assertEquals("contract", selectedTab)

        // bills is pushed onto the contract stack, making it contract, bills.
        navController.navigateToPath("bills")
        viewModel.handleBottomBarEvent(BottomNavEvent.NavMenuItemClicked("dashboard"))
        assertEquals(listOf("dashboard"), routes)

        viewModel.handleBottomBarEvent(BottomNavEvent.NavMenuItemClicked("contract"))
        // Coming back restores the contract stack as it was left, contract and bills, not a fresh
        // contract alone.
        assertEquals(listOf("contract", "bills"), routes)
    }

    @Test
    fun `a sheet entry on the current stack highlights More instead of the tab`() {
        viewModel.handleBottomSheetEvent(BottomSheetEvent.SheetMenuItemClicked("settings"))

        assertEquals(listOf("dashboard", "settings"), routes)
        assertNull(selectedTab)
        assertTrue(viewModel.bottomBarUiState.value.tabs.filterIsInstance<BottomTabItem.MoreTabItem>().single().isSelected)
        assertEquals(listOf("settings"), viewModel.bottomSheetUiState.value.items.filter { it.isSelected }.map { it.route })
    }

    @Test
    fun `logout resets the resettables, ends the session and shows the login alone`() {
        var resets = 0
        // Binds a Resettable that counts its reset calls; a count of 1 at the end means logout
        // reset it exactly once.
        Injector.applicationScope.registerProvider<Resettable>(
            Keys[Resettable::class.java],
            Provider { object : Resettable { override fun reset() { resets++ } } },
        )
        val dataStore = inject<SystemDataStore>()
        dataStore.setAccessToken("access")
        // A second stack is opened first to show that logout drops every stack but one.
        viewModel.handleBottomBarEvent(BottomNavEvent.NavMenuItemClicked("contract"))

        viewModel.handleBottomSheetEvent(BottomSheetEvent.SheetMenuItemClicked("logout"))
        // Logout completes asynchronously, so the stack is polled until it holds only the login.
        awaitCondition { routes == listOf("login") }

        assertEquals(1, resets)
        assertNull(dataStore.accessTokenState.value)
        assertEquals(1, navController.stackKeys.size)
        // single also proves that logout sent exactly one request.
        assertEquals("/logout", backend.requests.single().path)
    }
}

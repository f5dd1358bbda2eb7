/*
 * Checks with Robolectric, main looper paused, where MainActivity lands right after a login: on
 * the dashboard for a customer with one selected contract, or on the contract choice for one with
 * two and none selected. The backend starts once per class, and its URL goes into a system
 * property before any launch. signIn stores real tokens, and optionally a selected contract,
 * before MainActivity is launched, so the app starts already logged in. The await helpers step the
 * paused looper in 50 ms slices until texts or the NavController's route match, with a ten-second
 * wall-clock limit.
 */
package de.talvovio.meincongstar.features.contractselection

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ActivityScenario
import backend.StandInBackend
import com.google.gson.Gson
import com.google.gson.JsonObject
import de.talvovio.injection.inject
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.models.oauth.AuthRepository
import de.talvovio.meincongstar.core.ui.MainActivity
import java.time.Duration
import obfuscated.Config
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode

/**
 * After the login the app starts on the contract choice or on the dashboard.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class StartRoutingTest {

    companion object {
        /**
         * Set in startBackend before any test runs; signIn appends "login" straight to it, so it
         * is used as a path prefix.
         */
        private lateinit var backendUrl: String

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backendUrl = StandInBackend.start()
            // Set before any test launches MainActivity, so every launch in this class sees the
            // same base URL.
            System.setProperty(Config.API_BASE_URL, backendUrl)
        }

        @AfterClass
        @JvmStatic
        fun stopBackend() = StandInBackend.shutdown()
    }

    /** Signs in through the backend's login call and keeps the tokens as the login does. */
    private fun signIn(userName: String, password: String) {
        // An OAuth password grant form: grant_type=password with the user's name and password and
        // scope "app".
        val form = FormBody.Builder()
            .add("grant_type", "password").add("username", userName).add("password", password).add("scope", "app")
            .build()
        // Runs synchronously on the test thread; use closes the response, and a response without a
        // body throws at the !!.
        val body = OkHttpClient().newCall(Request.Builder().url(backendUrl + "login").post(form).build()).execute()
            .use { it.body!!.string() }
        // A missing key yields null from the JsonObject, so the asString calls below would throw.
        val tokens = Gson().fromJson(body, JsonObject::class.java)
        val authRepository = inject<AuthRepository>()
        authRepository.setCustomerId(tokens["customerId"].asString)
        authRepository.dataStore.setRefreshToken(tokens["refresh_token"].asString)
        authRepository.dataStore.setAccessToken(tokens["access_token"].asString)
    }

    /**
     * Walks the view tree depth first, skipping any view that is not shown together with its
     * subtree. It collects TextView texts and, for each Compose root, every Text semantics value.
     * Duplicates stay in the list, which is fine for the containsAll and contains checks.
     */
    private fun visibleTexts(activity: MainActivity): List<String> {
        val texts = mutableListOf<String>()
        fun collect(node: SemanticsNode) {
            // Text holds a list of annotated strings; each one is added separately.
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            node.children.forEach(::collect)
        }
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is TextView && view.text.isNotEmpty()) texts += view.text.toString()
            // The unmerged tree keeps each Text node apart, even where a clickable row merges its
            // children.
            if (view is ViewRootForTest) collect(view.semanticsOwner.unmergedRootSemanticsNode)
            if (view is ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        walk(activity.window.decorView)
        return texts
    }

    /** Draws a frame as the phone does (Compose measures and lays out while drawing), then reads the texts. */
    private fun ActivityScenario<MainActivity>.texts(): List<String> {
        var texts = emptyList<String>()
        // onActivity runs the block on the main thread before returning, so texts is set when it
        // is read below.
        onActivity {
            val root = it.window.decorView
            // Drawing can fail under Robolectric (a vector icon's cache bitmap); the frame is laid out by then.
            runCatching { root.draw(Canvas(Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888))) }
            texts = visibleTexts(it)
        }
        return texts
    }

    /** Lets the app run (frames, posted work, backend calls) for up to ten seconds until [expected] show. */
    private fun ActivityScenario<MainActivity>.awaitTexts(vararg expected: String): List<String> {
        // The deadline is wall-clock time. idleFor moves the paused looper 50 ms, and the sleep
        // gives background threads such as backend calls real time to finish.
        val end = System.currentTimeMillis() + 10_000
        while (!texts().containsAll(expected.toList()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        // Returned even if the texts never showed, so the caller's assertion fails and prints what
        // was on screen.
        return texts()
    }

    private fun ActivityScenario<MainActivity>.awaitRoute(expected: String): String? {
        val end = System.currentTimeMillis() + 10_000
        // Polls like awaitTexts and returns the last route read, which may differ from expected
        // after ten seconds.
        while (route() != expected && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        return route()
    }

    private fun ActivityScenario<MainActivity>.route(): String? {
        var route: String? = null
        // The last entry of the current back stack is the screen shown; an empty stack gives null.
        onActivity { route = inject<NavController>().getCurrentBackStack().lastOrNull()?.route }
        return route
    }

    /** Taps the list row (or button) that shows [text], a moment after the screen showed (taps in quick succession count once). */
    private fun ActivityScenario<MainActivity>.tap(text: String) = onActivity { activity ->
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Depth first and TextViews only, without an isShown check; the first match wins.
        fun find(view: View): View? = when {
            view is TextView && view.text.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        val shown = checkNotNull(find(activity.window.decorView)) { "Nothing shows $text" }
        // Climbs to the first clickable ancestor or the view itself; if none is clickable, first
        // throws.
        generateSequence(shown) { it.parent as? View }.first { it.isClickable }.performClick()
    }

    @Test
    fun oneContractStartsOnTheDashboardShowingThatContract() {
        signIn("max.muster", "Winter2024!")
        // the login selects a customer's only contract
        inject<SelectedContractRepository>().setActiveContract("2000003")

        // Launched only after the tokens and the contract are stored, so the start routing sees
        // them.
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            val texts = scenario.awaitTexts("0160\u00a03333333", "Prepaid Smart")

            // Read once the contract's number and tariff show, so routing has settled.
            assertEquals("dashboard", scenario.route())
            assertTrue(texts.toString(), texts.containsAll(listOf("0160\u00a03333333", "Prepaid Smart")))
        }
    }

    @Test
    fun twoContractsAndNoneSelectedStartsOnContractChoiceShowingBothAndChoosingOneOpensTheDashboard() {
        // No contract is set here, so the start has none selected.
        signIn("erika.muster", "Sommer2024!")

        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            val texts = scenario.awaitTexts("Allnet Flat M", "Allnet Flat S")

            assertEquals("contracts", scenario.route())
            assertTrue(texts.toString(), texts.contains("0151\u00a011111111") && texts.contains("0151\u00a022222222"))

            // Taps the row by its tariff name; the row itself is the clickable parent of that
            // text.
            scenario.tap("Allnet Flat S")

            assertEquals("dashboard", scenario.awaitRoute("dashboard"))
            val dashboard = scenario.awaitTexts("0151\u00a022222222", "Allnet Flat S")
            // The tap stores the chosen contract's id, here 2000002 for Allnet Flat S.
            assertEquals("2000002", inject<SelectedContractRepository>().systemDataStore.contractId)
            // Only the chosen contract's tariff is left; the other one no longer shows.
            assertTrue(dashboard.toString(), "Allnet Flat M" !in dashboard)
        }
    }
}

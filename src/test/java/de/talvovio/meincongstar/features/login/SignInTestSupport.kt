package de.talvovio.meincongstar.features.login

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.Choreographer
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocal
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import backend.StandInBackend
import de.talvovio.injection.inject
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.core.models.optin.OptInRepository
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.LocalDebouncer
import de.talvovio.meincongstar.core.ui.MainActivity
import de.talvovio.meincongstar.testing.awaitCondition
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import obfuscated.Config
import obfuscated.NavigationEntry
import obfuscated.NavigationRegistry
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowSystemClock

/** Points the app at a freshly seeded stand-in backend, as the start does. */
fun startStandInBackend() {
    System.setProperty(Config.API_BASE_URL, StandInBackend.start())
}

/**
 * Starts the launcher activity, as the phone does, for a user who has already accepted the
 * privacy notice. Routes the sign-in (or the dashboard's links) lead to that no part of this build
 * registers yet get a blank screen that shows the route's name. [passwordManager]: the phone's
 * password manager (testing/PhoneCredentialManager) keeps and offers passwords; without it the
 * user set up none.
 */
fun launchApp(passwordManager: Boolean = false): ActivityScenario<MainActivity> {
    inject<OptInRepository>().markPrivacyPolicySeen()
    val registry = inject<NavigationRegistry>()
    listOf("contracts", "dashboard", "postbox_not_contracts_info_screen", "full_screen_web_screen").forEach { route ->
        if (registry.find(route) == null) registry.register(NavigationEntry(route) { RouteStandIn(it, route) })
    }
    // A phone whose user set up no password manager: it refuses to store or hand out a password
    // at once (Robolectric's credential service would never answer).
    if (!passwordManager) RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(NoCredentialProvider)
    forgetLastClick()
    resumeComposeDispatcher()
    return ActivityScenario.launch(MainActivity::class.java)
}

/**
 * Compose's main dispatcher is one for the JVM. A test that ends while the dispatcher waits for its
 * posted turn leaves it waiting for good: Robolectric's reset of the main looper drops the post,
 * and the global snapshot is never applied again (Compose never gets idle). Its turn is posted anew.
 */
private fun resumeComposeDispatcher() {
    val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
    fun field(name: String) = AndroidUiDispatcher::class.java.getDeclaredField(name).apply { isAccessible = true }
    val turn = field("dispatchCallback").get(dispatcher)
    if (field("scheduledTrampolineDispatch").getBoolean(dispatcher)) (field("handler").get(dispatcher) as Handler).post(turn as Runnable)
    if (field("scheduledFrameDispatch").getBoolean(dispatcher)) dispatcher.choreographer.postFrameCallback(turn as Choreographer.FrameCallback)
}

/**
 * The bottom bar's clicks go through the one debouncer of the process (LocalDebouncer's default),
 * and Robolectric starts each test's clock anew: the last click of an earlier test in this JVM
 * lies in this test's future and would drop its clicks. A new process starts without one.
 */
private fun forgetLastClick() {
    val holder = CompositionLocal::class.java.getDeclaredField("defaultValueHolder").apply { isAccessible = true }.get(LocalDebouncer)
    val debouncer = (holder.javaClass.getDeclaredField("current\$delegate").apply { isAccessible = true }.get(holder) as Lazy<*>).value!!
    debouncer.javaClass.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(debouncer, 0L)
}

/** Types the credentials into the login screen and taps its button. */
fun ComposeTestRule.logIn(userName: String, password: String) {
    onNodeWithTag("login username").performTextInput(userName)
    onNodeWithTag("login password").performTextInput(password)
    onNodeWithTag("login button", useUnmergedTree = true).tap()
}

/**
 * Clicks the node a moment after whatever happened before: the app's click debouncer drops a
 * click within 600 ms of the last one, and Robolectric's clock stands still unless moved.
 */
fun SemanticsNodeInteraction.tap() {
    ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
    performClick()
}

/** The routes of the visible back stack, bottom first. */
fun visibleRoutes(): List<String> = inject<NavController>().getCurrentBackStack().map { it.route }

/** Waits, while the app's main thread runs, until [route] is on top. */
fun awaitRoute(route: String) {
    awaitCondition { visibleRoutes().lastOrNull() == route }
    check(visibleRoutes().lastOrNull() == route) { "Expected $route on top, the stack is ${visibleRoutes()}" }
}

fun dataStore(): SystemDataStore = inject()

/** A blank screen for a route that comes with another part of the app. */
private class RouteStandIn(arguments: Bundle, private val route: String) : BaseScreen(arguments) {
    @Composable
    override fun Content() = Text(route)
}

internal object NoCredentialProvider : Application.ActivityLifecycleCallbacks {
    override fun onActivityPreCreated(activity: Activity, savedInstanceState: Bundle?) {
        Shadow.extract<ShadowContextImpl>(activity.baseContext).removeSystemService(Context.CREDENTIAL_SERVICE)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}

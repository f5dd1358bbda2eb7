/*
 * Runs the whole app inside one activity. onCreate injects dependencies, installs the layout
 * inflater factory and splash screen before super.onCreate, wires the navigation controller and
 * edge-to-edge insets, then sets a Compose tree whose NavHost draws the navigation stacks. On a
 * fresh start it picks the first route from the view model's login and contract state. After that,
 * auth events from the view model drive navigation, and each handled event is reset to None. Every
 * incoming intent, at creation and in onNewIntent, passes through resolveIntent. It navigates to
 * an already resolved deep link, hands a raw URI to a separate deep link activity, or replays a
 * link stored before an app update if it is less than an hour old.
 */
package de.talvovio.meincongstar.core.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.ComposeView
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.models.oauth.AuthNavigationEvent
import de.talvovio.meincongstar.core.ui.components.fairtheme.dialog.ForcedUpdateDialog
import de.talvovio.meincongstar.core.ui.components.fairtheme.notification.NotificationBar
import de.talvovio.meincongstar.core.ui.components.fairtheme.notification.NotificationBarController
import de.talvovio.meincongstar.core.util.DynamicLinkResolver
import de.talvovio.meincongstar.features.dashboard.DashboardScreen
import android.widget.Toast
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import de.talvovio.penny.R
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableStateFlow
import obfuscated.ActivityResultEvent
import de.talvovio.meincongstar.shared.inflater.LayoutInflaterFactory as AppLayoutInflaterFactory
import com.qifan.powerpermission.PowerPermission
import obfuscated.DebugMenuHandler
import obfuscated.AppLogger
import obfuscated.AuthHandler
import obfuscated.EmptyNode
import javax.inject.Inject as Injected
import de.talvovio.injection.InjectedViewModelFactory
import de.talvovio.injection.Injector
import obfuscated.FairTheme
import obfuscated.NavOptions
import obfuscated.SwitchStack
import obfuscated.MainInsetsListener
import obfuscated.NavigateToPath
import obfuscated.ResolvedDeepLink
import obfuscated.UrlLauncher
import de.talvovio.meincongstar.core.ui.components.pxToDp
import obfuscated.resetToLogin
import obfuscated.then

/**
 * The entry activity of the mobile application.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Filled by the Injector call in onCreate, and reading it before that call throws, as with any
     * unset lateinit property.
     */
    @Injected
    lateinit var layoutInflaterFactory: AppLayoutInflaterFactory

    @Injected
    lateinit var navController: NavController

    @Injected
    lateinit var authHandler: AuthHandler

    @Injected
    lateinit var urlLauncher: UrlLauncher

    @Injected
    lateinit var notificationHandler: NotificationBarController

    @Injected
    lateinit var debugMenuHandler: DebugMenuHandler

    /**
     * Looked up from R.id.main right after setContentView and given the whiteDark background,
     * while the decor view gets plain white.
     */
    private lateinit var mainLayout: ViewGroup

    private lateinit var rootLayout: ViewGroup

    /**
     * The viewModels() delegate builds this through the defaultViewModelProviderFactory override
     * below, so the intent extras become its default arguments.
     */
    val viewModel: MainActivityViewModel by viewModels()

    /**
     * onPrepareOptionsMenu returns this filter's result. When it is null, the result is false and
     * no options menu is shown.
     */
    var menuFilter: ((Menu) -> Boolean)? = null

    /** Height in pixels of the bar drawn above the navigation content. */
    val activeRequestCount = MutableStateFlow(DEFAULT_INDEX)

    @OptIn(ExperimentalAnimationApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen and the inflater factory are set up before super.onCreate. A
        // LayoutInflater takes only one factory, so setting factory2 first keeps AppCompat from
        // installing its own, and the AppCompat delegate is passed to the custom factory
        // beforehand.
        installSplashScreen()
        // Injection has to come before the next lines, which read the lateinit fields.
        Injector.applicationScope.inject(this)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        layoutInflaterFactory.attach(delegate)
        layoutInflater.factory2 = layoutInflaterFactory
        PowerPermission.init()
        super.onCreate(savedInstanceState)

        // When true, the navigation state comes back with the saved state, so the first-screen
        // routing below is skipped.
        val restored = savedInstanceState != null

        // Attach the navigation controller to this activity's lifecycle and saved state.
        navController.reattach(this, restored)

        // Default screen transitions.
        navController.defaultEnterTransition = defaultPushTransform
        navController.defaultPopTransition = defaultPopTransform

        setContentView(R.layout.activity_main)
        // The non-null assertions throw if activity_main lacks any of these ids.
        findViewById<OverlayDetectingView>(R.id.container)!!.onOverlayDetectedListener = {
            viewModel.onOverlayDetected()
        }

        rootLayout = findViewById(R.id.root)!!
        mainLayout = findViewById(R.id.main)!!

        window.decorView.setBackgroundColor(FairTheme.colors.white.toArgb())
        mainLayout.setBackgroundColor(FairTheme.colors.whiteDark.toArgb())

        // Draw behind the system bars and handle the window insets on the decor view.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Because the decor no longer fits the system windows, MainInsetsListener receives every
        // inset and decides the padding itself.
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView, MainInsetsListener(this))

        val mainContent = findViewById<ComposeView>(R.id.main_content)!!
        mainContent.setContent { MainContent() }

        // At this point, we know if the user is already logged in, so now, we decide what to display
        // first, based on whether the user is authenticated, has selected a contract, etc.
        if (!restored) {
            // Checked in order. For example, an authenticated user with no selected contract gets
            // "/contracts"; only a user with both gets "/dashboard".
            val destination: String = when {
                !viewModel.isAuthenticated -> "/login"

                !viewModel.isContractSelected -> "/contracts"

                // Everything has already been setup.
                else -> "/dashboard"
            }
            val isDashboard = destination == "/dashboard"

            // Show the initial destination page, either the login, contract selection screen, or the dashboard.
            navController.navigate(
                EmptyNode()
                    .then( SwitchStack( "dashboard" ) ) {
                        // The switch to the dashboard stack is chained only for the dashboard
                        // route. Login and contract selection open on the current stack.
                        isDashboard
                    }
                    .then( NavigateToPath( destination, null ) )
            )
        }

        window.navigationBarColor = FairTheme.colors.black.toArgb()

        // Runs on every creation, restored or not, so a link in the launch intent is handled once
        // the navigation setup above is done.
        resolveIntent()

        viewModel.authState.observeWithLifecycle(this) { action ->
            when (action) {
                is AuthNavigationEvent.StartReauthentication -> {
                    val reauthenticationInfo = Bundle()
                    // The event's info text id travels to the reauthentication screen under this
                    // key.
                    reauthenticationInfo.putInt( "REAUTHENTICATION_INFO_TEXT", action.infoText)
                    navController.navigate( NavigateToPath("reauthentication", reauthenticationInfo))
                    AppLogger.log( "Started reauthentication." )
                }
                is AuthNavigationEvent.ShowLogin -> {
                    // With clearStack, resetToLogin replaces the stack. Otherwise login is pushed
                    // on top and the existing screens stay underneath.
                    if ( action.clearStack ) {
                        navController.resetToLogin()
                    }
                    else {
                        navController.navigate( NavigateToPath("login", null))
                    }
                }
                AuthNavigationEvent.ForceContractSelection -> {
                    val args = Bundle().apply {
                        // Tells the contract screen that going back should close the app, since
                        // selecting a contract is forced here.
                        putBoolean( "CLOSE_APP_ON_BACK_NAVIGATION", true)
                    }
                    navController.navigateToPath("contracts", args)
                }
                else -> {
                    /* Do nothing. */
                }
            }
            // Every event, ignored ones included, is overwritten with None, so the same value is
            // not acted on a second time.
            viewModel.authState.value = AuthNavigationEvent.None
        }
    }

    override fun onResume() {
        val viewModel = viewModel
        // Only when no data state has loaded yet and the stored session has expired.
        // ShowLogin(false) asks for login to be pushed rather than the stack to be cleared.
        if ( viewModel.dataState.value == null
            && viewModel.authRepository.isSessionExpired()
        ) {
            viewModel.checkIfUserShouldBeLoggedOut()
            viewModel.authRepository.setAuthState( AuthNavigationEvent.ShowLogin(false))
        }
        super.onResume()
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory get() {
        // A missing extras bundle is replaced by an empty one, so the factory always gets a
        // non-null argument bundle.
        return InjectedViewModelFactory(this, this, intent.extras ?: Bundle() )
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        super.onPrepareOptionsMenu(menu)
        // super is still called for its side effects, but the filter alone decides the return
        // value, and Android shows the menu only on true.
        return menuFilter?.invoke( menu) ?: false
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // resolveIntent reads the activity's intent property, so the new intent must be stored
        // first or the old one would be resolved again.
        setIntent(intent)
        resolveIntent()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded as events so that screens listening on the view model's channel
        // can react to them.
        viewModel.eventChannel.post(ActivityResultEvent(requestCode, resultCode, data))
    }

    private fun resolveIntent() {
        val viewModel = viewModel
        val intent = intent!!

        // An activity reopened from recents gets its original intent again. Clearing the data and
        // the resolved link prevents a second navigation to the same place.
        if (intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY != 0) {
            // Reset data to avoid resolving the same link again after restoring the app from recents
            intent.data = null
            intent.removeExtra("ResolvedDeepLink")
        }

        // The dashboard reads the unsupported-link mark when it is created; one that is open already
        // is not created again, so the message is shown here.
        if (intent.getBooleanExtra(DashboardScreen.DEEP_LINK_NOT_SUPPORTED, false) && navController.getCurrentBackStack().any { it.route == "dashboard" }) {
            // Removed so the toast appears once for this intent, not on every later resolve.
            intent.removeExtra(DashboardScreen.DEEP_LINK_NOT_SUPPORTED)
            Toast.makeText(this, R.string.deep_link_unknown_error_message, Toast.LENGTH_LONG).show()
        }

        // A deep link that has already been resolved is navigated to directly.
        var existingDeepLink = intent.getParcelableExtra<ResolvedDeepLink>("ResolvedDeepLink")
        if (existingDeepLink != null) {
            // Removing the extra first makes a later resolve of the same intent take the raw-data
            // path instead.
            intent.removeExtra("ResolvedDeepLink")
            val options = NavOptions(null)

            // A link without a destination opens the dashboard. For destination "billing", the
            // chain switches to dashboard, opens it, switches to "billing", then navigates to the
            // link's path; for "dashboard", the second switch is left out.
            val destination = existingDeepLink.destination ?: "dashboard"
            val isDashboard = destination == "dashboard"

            // Set up the dashboard first, then chain the destination and the link's path.
            val graph = EmptyNode()
                .then( SwitchStack( "dashboard" ) )
                .then( NavigateToPath( "dashboard", null ) )
                .then( SwitchStack( destination ) ) {
                    !isDashboard
                }
                .then( NavigateToPath(existingDeepLink.path) )
            viewModel.navController.navigate( graph, options )
        }
        else {
            val data = intent.data
            if ( data != null ) {
                // Raw URIs are resolved in a separate activity addressed by class name. Clearing
                // the data afterwards keeps the same URI from being sent again.
                val deeplinkIntent = Intent(Intent.ACTION_VIEW, data).apply {
                    setClassName(this@MainActivity, "de.talvovio.meincongstar.features.deeplink.DeepLinkActivity")
                }
                startActivity(deeplinkIntent)
                intent.setData(null)
            }
            else {
                // The resolver reports a dynamic link through the callback, which passes this
                // activity and the link on to the view model.
                DynamicLinkResolver.resolveDynamicLink( intent ) { link ->
                    viewModel.onDynamicLinkResolved( this, link )
                }

                // The stored link is cleared whether it is used or not. With a timestamp 30
                // minutes old, the delta is 1,800,000 ms, below 3,600,000, so its URI is parsed;
                // at two hours old the result is null and nothing opens.
                val uri = viewModel.appUpdateHelper.storage.pendingDeepLink.value?.let {
                    val deltaTimeMillis = System.currentTimeMillis() - it.timestamp
                    viewModel.appUpdateHelper.storage.pendingDeepLink.value = null
                    if (deltaTimeMillis < TimeUnit.HOURS.toMillis(1)) {
                        AppLogger.log( "AppUpdateHelper: Deeplink is still valid and can be executed" )
                    } else {
                        AppLogger.log( "AppUpdateHelper: Deeplink is too old and should not be executed any more" )
                    }
                    it.takeIf {
                            deltaTimeMillis < TimeUnit.HOURS.toMillis(1)
                        }
                        ?.uri
                }?.let(Uri::parse)

                // Only a fresh pending link reaches this point, and it goes to the same deep link
                // activity as raw intent data.
                if ( uri != null ) {
                    AppLogger.log( "AppUpdateHelper: MainActivityViewModel resolveDeepLink: Now we handle the unknown deeplink after app update" )
                    AppLogger.log( "AppUpdateHelper: MainActivityViewModel resolveDeepLink: Deeplink reads: $uri" )
                    val deeplinkIntent = Intent(Intent.ACTION_VIEW, uri).apply {
                        setClassName(this@MainActivity, "de.talvovio.meincongstar.features.deeplink.DeepLinkActivity")
                    }
                    startActivity(deeplinkIntent)
                }
            }
        }
    }

    /**
     * Root composable: a coloured bar above the navigation content,
     * the global notification bar and the forced update dialog.
     */
    @Composable
    fun MainContent() {
        Box(
            modifier = Modifier
        )
        {
            Column( modifier = Modifier.fillMaxSize() )
            {
                // The collected value sets the top bar's height in pixels, converted to dp. At the
                // default 0 the bar has no height.
                val isLoadingData = activeRequestCount.collectAsStateWithLifecycle()
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(isLoadingData.value.pxToDp())
                        .background(FairTheme.colors.white)
                )
                // The navigation host fills the width of the column below that bar.
                navController.NavHost(Modifier.fillMaxWidth())
            }
            val notificationState by notificationHandler.state.collectAsStateWithLifecycle()
            // With no state, null is passed through. Otherwise the dismiss callback is wrapped so
            // that a true action first clears the controller and then still runs the original
            // callback.
            NotificationBar(
                notificationBarState = notificationState?.let { state ->
                    state.copy( onDismiss = { action ->
                        if (action) {
                            notificationHandler.clear()
                        }
                        state.onDismiss.invoke(action)
                    } )
                },
            )
        }

        // The dialog is composed only while the view model holds non-null update info. Each
        // missing field falls back to a string resource.
        val forcedUpdateInfo by viewModel.forceUpdateState.collectAsState()
        forcedUpdateInfo?.let {
            ForcedUpdateDialog(
                title = it.title
                    ?: getString(R.string.open_link_dialog_title),
                text = it.message
                    ?: getString(R.string.login_update_popup_message),
                confirmText = it.buttonLabel
                    ?: getString(R.string.login_update_popup_confirm),
                onConfirm = {
                    val message = if ( it.url != null ) {
                        // A given URL is launched without a placeholder message. Without one, the
                        // default store URL is used and the not-installed text is passed as the
                        // placeholder.
                        null
                    } else {
                        getString(R.string.google_play_not_installed)
                    }
                    val url = it.url
                        ?: getString(R.string.playstore_url )
                    urlLauncher.launch(
                        activity = this@MainActivity,
                        url = url,
                        placeholder = message,
                        onMarketNotFound = null,
                    )
                }
            )
        }
    }

    /**
     * Holds the starting value used for activeRequestCount.
     */
    companion object {

        /**
         * Initial value of [activeRequestCount].
         */
        const val DEFAULT_INDEX = 0
    }
}

/*
 * Base class for the app's screens, driven through the overridden Screen callbacks onCreate,
 * onEnter, Body, TopBar and BottomBar. attachActivity must run first, from onCreate or onEnter: it
 * casts the activity to MainActivity, records the back stack entry, takes or creates that entry's
 * injection scope and then fills the @Inject fields. Compose output from Body, TopBar, BottomBar
 * and setContent is wrapped in LocalProviders, so children can read the view lifecycle owner and
 * this screen through LocalScreen. View models are created lazily, either from the back stack
 * entry's store or from a named scope's store, through an injected factory.
 */
package de.talvovio.meincongstar.core.ui

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.annotation.StringRes
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.material.ExperimentalMaterialApi
import androidx.appcompat.widget.Toolbar
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.setViewTreeLifecycleOwner

import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.core.ui.bottomnavigation.BottomNavigationView
import de.talvovio.meincongstar.core.ui.bottomnavigation.BottomNavigationViewModel
import de.talvovio.injection.InjectedViewModelFactory
import de.talvovio.injection.Injector
import de.talvovio.meincongstar.core.util.findActivity

import java.util.UUID

import kotlin.reflect.KClass

import obfuscated.AppLogger
import obfuscated.ConfigProvider
import obfuscated.ContainerLifecycleObserver
import javax.inject.Inject
import obfuscated.NavDirections
import obfuscated.NavOptions
import obfuscated.NavigateToPath
import obfuscated.NavigationCommand
import obfuscated.NavigationRegistry
import obfuscated.Screen
import obfuscated.ScreenState
import obfuscated.ScreenLifecycleOwner
import obfuscated.finishActivitySafely

/**
 * A screen is a generic building block of the app. Every actual screen extends this base
 * class to take part in navigation, injection and compose rendering.
 */
abstract class BaseScreen(
    val arguments: Bundle,
    val requiresSelectedAdministrableContract: Boolean = true,
    val hasTopBar: Boolean = false
) : Screen {
    /** The form some screens call, with a [flags] number that this base does not read. */
    constructor(arguments: Bundle, requiresSelectedAdministrableContract: Boolean, @Suppress("UNUSED_PARAMETER") flags: Int) :
        this(arguments, requiresSelectedAdministrableContract, false)

    /**
     * Set by attachActivity; reading it earlier throws because it is lateinit.
     */
    lateinit var activity: MainActivity
    /**
     * Filled by injector.inject in attachActivity, not by the constructor.
     */
    @Inject
    lateinit var tracking: Tracking

    @Inject
    lateinit var navController: NavController

    @Inject
    lateinit var navigationRegistry: NavigationRegistry

    /**
     * Set only in onCreate, so registerActivityResult, setContent and LocalProviders need onCreate
     * to have run.
     */
    lateinit var viewLifecycleOwner: LifecycleOwner

    lateinit var backStackEntry: ScreenState

    /**
     * Lazy, so the first read needs activity and backStackEntry set; onEnter first reads it after
     * attachActivity.
     */
    private val baseViewModel by viewModels<BaseScreenViewModel>()

    /**
     * Because of the name, its store comes from navController.getViewModel for that name instead
     * of this screen's own entry.
     */
    val bottomNavigationViewModel by viewModels<BottomNavigationViewModel>("BottomNavigationViewModel")

    lateinit var injector: Injector

    open val toolbar: Toolbar? get() = null

    open val toolbarTitle: String? get() = null

    /**
     * Defaults to the hasTopBar constructor flag, which the secondary constructor always passes as
     * false.
     */
    open val isTopBarVisible get() = hasTopBar

    @OptIn(ExperimentalMaterialApi::class, ExperimentalAnimationApi::class)
    override fun onCreate(activity: ComponentActivity, viewLifecycleOwner: ScreenLifecycleOwner, backStackEntry: ScreenState) {
        // Must come before the lines below, which read activity, backStackEntry and the injected
        // fields.
        attachActivity(activity, backStackEntry)
        this.viewLifecycleOwner = viewLifecycleOwner
        AppLogger.d("Created screen of type %s", this::class.java.name)
        // Registered against the view lifecycle owner, so the callback goes away with it; while
        // registered it stays enabled and routes each back press to handleBack.
        this.activity.onBackPressedDispatcher.addCallback(this.viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBack()
            }
        })
        // Observes the back stack entry's lifecycle rather than the view's, so it follows the
        // entry's lifetime.
        this.backStackEntry.lifecycleOwner.lifecycleRegistry.addObserver(ContainerLifecycleObserver(injector))
        this.viewLifecycleOwner.lifecycle.addObserver(BaseScreenLifecycleObserver(this))
    }

    fun attachActivity(activity: ComponentActivity, backStackEntry: ScreenState) {
        this.activity = activity as MainActivity
        this.backStackEntry = backStackEntry
        // One injector per back stack entry: an existing scope for this entry is reused, so
        // re-attaching keeps the same scope.
        injector = if (Injector.allScopes.containsKey(backStackEntry)) {
            Injector[backStackEntry]
        } else {
            Injector.applicationScope.createChild(backStackEntry)
        }
        // Runs on every attach, so onCreate and onEnter each re-inject the fields from this scope.
        injector.inject(this)
    }

    /**
     * Makes the options menu visible on the given screen.
     */
    open fun onCreateOptionsMenu(menu: Menu) { }

    open fun onOptionsItemSelected(item: MenuItem): Boolean = false

    /**
     * Screens returning true are redirected to the login when no session is active.
     */
    open fun isBackNavigable(): Boolean {
        // Screens that are never redirected to the login (AddPosSimCardScreen, LoginScreen, ...)
        // override this.
        return true
    }

    /**
     * Pops this screen; if that leaves the back stack empty, the activity and those below it in
     * the task are finished.
     */
    open fun handleBack() {
        navController.popBackStack()
        if (navController.getCurrentBackStack().isEmpty()) {
            activity.finishAffinity()
        }
    }

    override fun onEnter(activity: ComponentActivity, screenState: ScreenState, navController: NavController) {
        attachActivity(activity, screenState)
        screenState.savedState.putBoolean("SAVED_STATE_REQUIRES_SELECTED_ADMINISTRABLE_CONTRACT", requiresSelectedAdministrableContract)
        // isBackNavigable is checked first, so authRepository is only consulted for screens
        // returning true; a screen returning false is never redirected.
        if (isBackNavigable() && !baseViewModel.authRepository.isAuthenticated()) {
            navController.navigate(NavigateToPath("login", null), NavOptions(null))
        }
    }

    /** Takes this screen off the back stack, wherever it stands (e.g. after it opened the next). */
    fun navigateBack() = navController.navigate(NavigationCommand(backStackEntry))

    protected fun finishActivity() {
        finishActivitySafely(activity)
    }

    @Composable
    final override fun Body() = LocalProviders {
        Content()
    }

    open fun onStart() {
    }

    open fun onResume() {
    }

    @Composable
    abstract fun Content()

    @Composable
    final override fun TopBar() = LocalProviders {
        TopBarView()
    }

    @Composable
    final override fun BottomBar() = LocalProviders {
        BottomBarView()
    }

    @Composable
    private fun BottomBarView() {
        BottomNavigationView(bottomNavigationViewModel)
    }

    /**
     * Uses the view model store of the scope registered under [name] if given, otherwise the one
     * of this screen's back stack entry.
     */
    fun <T : ViewModel> createViewModel(
        viewModelClass: KClass<T>,
        name: String?,
        argumentsProvider: () -> Bundle?
    ): Lazy<T> {
        // Both lambdas run when the value is first read, not here; with a name, the named scope's
        // owner from navController supplies the store, otherwise the entry's savedStateOwner does.
        return ViewModelLazy(
                viewModelClass,
                {
                    val owner = backStackEntry.savedStateOwner
                    (if (name != null) navController.getViewModel(name, owner) else owner).viewModelStore
                },
                {
                    // A bundle from argumentsProvider wins over the screen arguments; the
                    // activity's classLoader lets Parcelable extras of app classes be read back.
                    val bundle = argumentsProvider.invoke() ?: arguments
                    bundle.classLoader = activity.classLoader
                    // The view models are created in the MainActivity's injection scope.
                    val owner = backStackEntry.savedStateOwner

                    // Picks the owner the same way as the store lambda above, for the same name.
                    InjectedViewModelFactory(
                        activity,
                        if (name != null) navController.getViewModel(name, owner) else owner,
                        bundle)
                }
        )
    }

    /**
     * Inline and reified, so callers write viewModels<T>() without passing a class.
     */
    inline fun <reified T : ViewModel> viewModels(
        name: String? = null,
        noinline argumentsProvider: () -> Bundle? = { null }
    ): Lazy<T> {
        return createViewModel(T::class, name, argumentsProvider)
    }

    fun <I, O> registerActivityResult(t: ActivityResultContract<I, O>, p: ActivityResultCallback<O>): ActivityResultLauncher<I> {
        // A fresh random key per call keeps registrations apart. Tying the launcher to
        // viewLifecycleOwner means this must run after onCreate and before that owner reaches
        // STARTED.
        return activity.activityResultRegistry.register(UUID.randomUUID().toString(), viewLifecycleOwner, t, p)
    }

    fun getString(@StringRes res: Int): String {
        return activity.getString(res)
    }

    fun getFormattedString(@StringRes res: Int, vararg formatArgs: Any): String {
        return activity.getString(res, *formatArgs)
    }

    open fun onShow() {
    }

    open fun onHide() {
    }

    open fun onPause() {

    }

    open fun onDestroyView() {

    }

    /** [LegacyView] under the name some screens use. */
    @Composable
    fun Content(view: View) = LegacyView(view)

    /** The screen's title, for screens that name it by this getter; none by default. */
    open fun getTitle(): String? = null

    /** The activity's layout inflater, under the getter some screens use. */
    @JvmName("layoutInflater")
    fun getInflater(): LayoutInflater = inflater

    @Composable
    fun LegacyView(view: View) {
        // The view is only shown when its context resolves to the same activity as the
        // composition's; otherwise nothing is drawn.
        val context = LocalContext.current.findActivity()
        if (view.context.findActivity() == context) {
            AndroidView(
                modifier = Modifier.fillMaxSize(),
                factory = {
                    // Detach the view here from it's original parent - if any
                    val parent = view.parent
                    if (parent is ViewGroup) {
                        // An Android view can have only one parent, so it must leave its old one
                        // before the AndroidView host can add it.
                        parent.removeView(view)
                    }
                    view
                }
            )
        }
    }

    fun setContent(view: ComposeView, content: @Composable () -> Unit) {
        // ComposeView finds its lifecycle owner in the view tree; this ties the composition to the
        // screen's view lifecycle.
        view.setViewTreeLifecycleOwner(viewLifecycleOwner)
        view.setContent {
            LocalProviders {
                content()
            }
        }
    }

    /** The context of the screen: its activity. */
    fun requireContext(): Context = activity

    protected val resources: Resources
        get() = activity.resources

    @Composable
    open fun TopBarView() {
        //the default implementation does not show any top bar
    }

    /**
     * Passing false sets FLAG_SECURE on the window of this screen, which hides the screen content
     * in the recent apps menu. Passing true clears the flag.
     */
    fun setSecureWindow(secure: Boolean) {
        //FLAG_SECURE hides the window content in recent apps.
        val value = if (secure) 0 else WindowManager.LayoutParams.FLAG_SECURE
        // In debug builds the window flags stay unchanged, so the content is never hidden there.
        if (!ConfigProvider.getConfig().isDebug) {
            // The FLAG_SECURE mask limits the change to that single flag: a value of 0 clears it,
            // FLAG_SECURE sets it.
            activity.window.setFlags(value, WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    /**
     * The default options are built at call time from navController's default enter transition.
     */
    fun navigate(options: NavOptions = NavOptions(navController.defaultEnterTransition))
    {
        // Passes this screen's own back stack entry; an empty back stack afterwards finishes the
        // task as in handleBack.
        navController.navigate(NavDirections(backStackEntry), options)
        if (navController.getCurrentBackStack().isEmpty()) {
            activity.finishAffinity()
        }
    }

    protected fun navigateToIntent(intent: Intent) {
        // An intent without a component uses the empty key. Registered class names are routed by
        // path with the intent's extras; anything else starts as a real activity.
        val key = intent.component?.className ?: ""
        val path = navigationRegistry.find(key)
        if (path == null) {
            activity.startActivity(intent)
        } else {
            navController.navigateToPath(key, intent.extras)
        }
    }

    protected val inflater get() = activity.layoutInflater

    @Composable
    fun LocalProviders(content: @Composable () -> Unit) {
        CompositionLocalProvider(
            LocalLifecycleOwner provides viewLifecycleOwner,
            LocalScreen provides this
        ) {
            content()
        }
    }

    @JvmName("baseScreenViewModel")
    fun getBaseViewModel(): BaseScreenViewModel {
        return baseViewModel
    }
}

/**
 * Reading it outside LocalProviders throws, since there is no default screen.
 */
val LocalScreen = compositionLocalOf<BaseScreen> { error("No Screen defined") }

/*
 * Shared base for the app's activities. It builds a per-activity child injector and fills the
 * tracking, auth and inflater fields before the platform's onCreate, then gets a per-class view
 * model that holds the latest activity result. Each resume checks the login state and finishes the
 * screen when a login is required but missing; otherwise it records a view if the class is
 * registered for tracking. Results from onActivityResult go into the view model, where callbacks
 * registered through observeActivityResults pick them up by request code. The navigation helpers
 * launch without animation and usually finish the current screen afterwards.
 */
package de.talvovio.meincongstar.features.main

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import com.google.android.material.textfield.TextInputLayout
import androidx.core.view.LayoutInflaterCompat
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.qifan.powerpermission.PowerPermission
import de.talvovio.injection.InjectedViewModelFactory
import de.talvovio.injection.Injector
import de.talvovio.meincongstar.features.login.LoginActivity
import de.talvovio.meincongstar.features.oauth.AuthModel
import de.talvovio.meincongstar.di.ActivityModule
import de.talvovio.meincongstar.di.ApplicationModule
import de.talvovio.meincongstar.shared.inflater.LayoutInflaterFactory
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedViews
import de.talvovio.meincongstar.shared.tracking.TrackedEvent
import de.talvovio.meincongstar.shared.tracking.ViewAndEventTracking
import javax.inject.Inject
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import timber.log.Timber

abstract class BaseActivity : AppCompatActivity() {

    @Inject
    lateinit var viewAndEventTracking: ViewAndEventTracking

    @Inject
    lateinit var authModel: AuthModel

    @Inject
    lateinit var layoutInflaterFactory: LayoutInflaterFactory

    private lateinit var inputMethodManager: InputMethodManager

    private lateinit var baseActivityViewModel: BaseActivityViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // The child injector is scoped to this activity class and must exist before inject(this),
        // because every @Inject field is read later in this method.
        val activityInjector = Injector.get().createChild(this::class.java)

        this.lifecycle.addObserver(
            LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY && !isChangingConfigurations) {
                    activityInjector.cleanup()
                }
            }
        )

        activityInjector.registerModule(ActivityModule(this))
        activityInjector.registerModule(ApplicationModule())
        // Injection has to happen before layoutInflaterFactory is used below; reading a lateinit
        // field earlier throws UninitializedPropertyAccessException.
        activityInjector.inject(this)

        Timber.v("Creating activity of type %s", this.javaClass.name)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        // Installs the injected factory on the layout inflater
        layoutInflaterFactory.attach(delegate)
        // The factory is installed before super.onCreate because AppCompat installs its own
        // inflater factory there, and a LayoutInflater accepts a factory only once.
        LayoutInflaterCompat.setFactory2(layoutInflater, layoutInflaterFactory)

        PowerPermission.init()

        super.onCreate(savedInstanceState)

        // ViewModelProvider(this) uses the overridden defaultViewModelProviderFactory. The key is
        // the concrete class name, and the view model outlives configuration changes, so a stored
        // result survives recreation.
        this.baseActivityViewModel =
            ViewModelProvider(this).get(javaClass.name, BaseActivityViewModel::class.java)
        this.inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
    }

    override fun onResume() {
        super.onResume()
        // Finish the activity if it requires a login but the user is not logged in.
        if (requiresLogin() && !authModel.isLoggedIn()) {
            // Returning here skips view tracking for a screen that is already closing.
            finish()
            return
        }
        // Track the view of the current activity if it is registered
        LegacyTrackedViews.findByActivityClass(javaClass)?.also { trackView(it) }
    }

    /**
     * Defines if this activity requires the user to be logged in
     */
    open fun requiresLogin(): Boolean = true

    fun trackEvent(eventType: TrackedEvent) {
        viewAndEventTracking.track(eventType)
    }

    fun <T> trackEventWithParameters(
        eventTypeWithValue: TrackedEvent,
        value: T,
        additionalParameters: Map<String, String>
    ) {
        viewAndEventTracking.track(eventTypeWithValue, value, additionalParameters)
    }

    fun <T> trackEventWithValue(eventTypeWithValue: TrackedEvent, value: T) {
        viewAndEventTracking.track(eventTypeWithValue, value)
    }

    fun trackView(tracketLegacyViews: LegacyTrackedViews) {
        viewAndEventTracking.trackView(this, tracketLegacyViews)
    }

    /**
     * Defines if this activity finishes after launching another activity
     */
    protected open fun shouldFinishAfterLaunch() = true

    /**
     * A null intent does nothing: no launch and no finish.
     */
    fun launchIntent(intent: Intent?) {
        intent?.also {
            // Launch the new activity without a transition animation
            it.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            // Bring an existing instance of the activity to the top, clearing the activities above it
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(it)
            overridePendingTransition(0, 0)

            // Comparing components catches a launch of this same activity. With CLEAR_TOP the
            // existing instance is reused, so finishing here would close the screen just brought
            // forward.
            val sameActivityAsBeforeLaunched = it.component == componentName
            if (shouldFinishAfterLaunch() && !sameActivityAsBeforeLaunched) {
                finish()
            }
        }
    }

    open fun launchActivity(activity: Class<out BaseActivity>) {
        launchIntent(Intent(this, activity))
    }

    fun observeActivityResults(
        requestCode: Int,
        receiverFunction: (ActivityResult) -> Unit,
        removeObserverAfterResult: Boolean,
        lifecycleOwner: LifecycleOwner = this
    ) {
        // LiveData hands its current value to a new observer at once. Remembering that value lets
        // a one-shot observer skip a result left over from an earlier request. With removal off,
        // nothing is skipped, so a stored matching result is delivered right away.
        val staleResult = if (removeObserverAfterResult) baseActivityViewModel.activityResults.value else null
        val observer: Observer<ActivityResult> = object : Observer<ActivityResult> {
            override fun onChanged(result: ActivityResult) {
                // Example: the stored result has requestCode 7 and this observer waits for 7 with
                // removal on. The stored object is ignored by identity, and only the next
                // ActivityResult posted by onActivityResult is delivered.
                if (result == null || result === staleResult || result.requestCode != requestCode) {
                    return
                }
                receiverFunction.invoke(result)
                // Observers without removal stay until lifecycleOwner is destroyed and receive
                // every later result with a matching code.
                if (removeObserverAfterResult) {
                    baseActivityViewModel.activityResults.removeObserver(this)
                }
            }
        }
        baseActivityViewModel.activityResults.observe(lifecycleOwner, observer)
    }

    /** [initToolbar] without a title or icon, as the older re-authentication screen calls it. */
    fun setupToolbar(toolbar: Toolbar) = initToolbar(toolbar)

    fun initToolbarWithIcon(toolbar: Toolbar, @DrawableRes drawableRes: Int) {
        return initToolbar(toolbar, null, drawableRes)
    }

    fun initToolbar(
        toolbar: Toolbar,
        title: String? = null,
        @DrawableRes drawable: Int = 0
    ) {
        setSupportActionBar(toolbar)

        supportActionBar?.run {
            // A null or empty title leaves the action bar's current title unchanged.
            if (!title.isNullOrEmpty()) {
                this.title = title
            }
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            // The default 0 means no custom icon, so the standard up arrow is kept.
            drawable.takeIf { it != 0 }?.let {
                setHomeAsUpIndicator(it)
            }
        }
    }

    /** Lets [inputLayout] show the validation's error below its field. */
    fun setupInputLayout(inputLayout: TextInputLayout) {
        inputLayout.isErrorEnabled = true
    }

    protected fun enableSecureFlag() {
        // FLAG_SECURE blocks screenshots and keeps the window from showing on non-secure displays.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
        )
    }

    open fun hideKeyboard() {
        // Without a focused view there is no window token, and nothing is hidden.
        this.currentFocus?.also { view ->
            this.inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    protected fun toggleKeyboard() {
        this.inputMethodManager.toggleSoftInput(
            InputMethodManager.SHOW_FORCED,
            // no hide flags
            0
        )
    }

    /**
     * A new factory is built on each read. It gets the launch intent's extras, or an empty bundle
     * when there are none.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory get() {
        val bundle = intent?.extras ?: Bundle()
        return InjectedViewModelFactory(this, this, bundle)
    }

    fun inflateLayout(@LayoutRes layout: Int): ViewGroup {
        val inflater = layoutInflater
        val contentView = findViewById<ViewGroup>(android.R.id.content)!!
        // With a root given, inflate attaches the layout to the content frame. The method returns
        // that frame, so callers get the android.R.id.content container, not the layout's own root
        // view.
        inflater.inflate(layout, contentView)
        return contentView
    }

    open fun logoutToLogin() {
        val loginIntent = Intent(this, LoginActivity::class.java)
        // NEW_TASK with CLEAR_TASK removes every other activity in the task, so back cannot return
        // to a signed-in screen.
        loginIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        authModel.logout()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { // on completed
                // Navigation happens only after logout completes, and on the main thread.
                startActivity(loginIntent)
                finish()
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Publishing the result into the view model is what lets callbacks from
        // observeActivityResults see it.
        this.baseActivityViewModel.activityResults.value =
            ActivityResult(requestCode, resultCode, data)
    }

    fun startActivityForResultWithCallback(
        requestCode: Int,
        intent: Intent,
        receiverFunction: (ActivityResult) -> Unit
    ) {
        // The observer is registered before the activity starts, so it exists when
        // onActivityResult publishes. Its stale check drops whatever result is already stored.
        observeActivityResults(requestCode, receiverFunction, true)
        startActivityForResult(intent, requestCode)
    }
}

/*
 * Provides a shared base for screens that sit inside a navigation drawer. onCreate inflates the
 * shared main layout, places the subclass's contentLayoutId inside it, wires the toolbar toggle
 * and binds the drawer header to NavigationDrawerViewModel. That view model's boolean states show
 * or hide drawer entries through setMenuItemVisible, and its data is reloaded on every onResume
 * and onNewIntent. A drawer tap flows from onNavigationItemSelected to handleNavigationItem, which
 * tracks an event and then opens a screen, starts the tariff-change fetch or hands a URL to
 * webTokenGenerator. drawerLayout is only assigned in onCreate, so nothing that uses it may run
 * before that.
 */
package de.talvovio.meincongstar.features.main

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.Window
import androidx.activity.viewModels
import androidx.annotation.IdRes
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.navigation.NavigationView
import de.talvovio.meincongstar.databinding.NavigationHeaderBinding
import de.talvovio.meincongstar.features.bills.BillsActivity
import de.talvovio.meincongstar.features.contracts.ContractsActivity
import de.talvovio.meincongstar.features.helpandservice.service.ServiceActivity
import de.talvovio.meincongstar.features.mydata.MyDataActivity
import de.talvovio.meincongstar.features.mydata.StartChangeTariffProcessViewModel
import de.talvovio.meincongstar.features.options.OptionsActivity
import de.talvovio.meincongstar.features.settings.SettingsActivity
import de.talvovio.meincongstar.features.topup.TopUpActivity
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.util.WebTokenGenerator
import de.talvovio.penny.R
import javax.inject.Inject
import timber.log.Timber

abstract class ActivityWithNavigationDrawer :
    BaseActivity(),
    GoogleApiClient.OnConnectionFailedListener,
    NavigationView.OnNavigationItemSelectedListener {
    /**
     * Layout that onCreate inflates into the main_content container of the shared main_activity
     * layout.
     */
    protected abstract val contentLayoutId: Int

    /**
     * Drawer entry that onCreate marks as checked. It stays checked after taps because
     * onNavigationItemSelected returns false.
     */
    @get:IdRes
    protected abstract val checkedMenuItemId: Int

    /**
     * Id of a Toolbar that is looked up after both layouts are inflated. It becomes the support
     * action bar and hosts the drawer toggle.
     */
    @get:IdRes
    protected abstract val toolbarId: Int

    @Inject
    lateinit var webTokenGenerator: WebTokenGenerator

    val changeTariffViewModel: StartChangeTariffProcessViewModel by viewModels()
    /**
     * Assigned in onCreate. Reading it earlier throws, because it is lateinit.
     */
    lateinit var drawerLayout: DrawerLayout
    val navigationDrawerViewModel: NavigationDrawerViewModel by viewModels()

    /**
     * Read in onPrepareOptionsMenu. The overview menu is shown only on DashboardActivity, and only
     * while this is true.
     */
    @Volatile
    var overviewMenuEnabled = false

    /**
     * When false, onPrepareOptionsMenu swaps the win-back action's icon for the new-message
     * drawable.
     */
    @Volatile
    var winBackEnabled = false

    /**
     * Keeps observeChangeTariff from attaching a second loading observer when it runs again on the
     * same activity.
     */
    private var isChangeTariffObserved = false

    /**
     * Mirrors the tariff view model's loading flag into the drawer view model's isLoadingState,
     * then starts a fetch. The observer is added only once per activity instance, but
     * fetchChangeTariffData runs on every call. Each tap on the change-tariff entry therefore
     * fetches again without registering another observer.
     */
    fun observeChangeTariff() {
        changeTariffViewModel.run {
            if (!isChangeTariffObserved) {
                isChangeTariffObserved = true
                loading.observe(
                    this@ActivityWithNavigationDrawer,
                    object : Observer<Boolean> {
                        override fun onChanged(value: Boolean) {
                            navigationDrawerViewModel.isLoadingState.setValue(value)
                        }
                    }
                )
            }
            fetchChangeTariffData(this@ActivityWithNavigationDrawer)
        }
    }

    /**
     * Closes the drawer before starting settings, so it is not still open when the user comes
     * back. The launch intent carries FLAG_ACTIVITY_NEW_TASK.
     */
    private fun openSettings() {
        drawerLayout.closeDrawers()
        val launchSettings = Intent(this, SettingsActivity::class.java)
        launchSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(launchSettings)
    }

    private fun clearStatusBarColor(window: Window) {
        window.setStatusBarColor(Color.TRANSPARENT)
    }

    /**
     * Must run after drawerLayout is assigned, since the toggle attaches to it as a drawer
     * listener. syncState sets the toggle icon to match the drawer's current open or closed state.
     */
    private fun setupDrawerToggle() {
        val toolbar: Toolbar = findViewById(toolbarId)!!
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayShowTitleEnabled(true)

        val toggle: ActionBarDrawerToggle =
            object : ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.open_drawer,
                R.string.close_drawer
            ) {
                // STATE_SETTLING while the drawer is not yet open means it is moving toward open,
                // for example after a tap on the toggle or a released drag. The keyboard is hidden
                // at that point; settling while closing does not trigger it.
                override fun onDrawerStateChanged(newState: Int) {
                    if (newState == DrawerLayout.STATE_SETTLING &&
                        !drawerLayout.isDrawerOpen(
                            findViewById<NavigationView>(R.id.main_drawer)!!
                        )
                    ) {
                        hideKeyboard()
                    }
                }
            }
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
    }

    /**
     * Reloads the drawer's data so the entries and header reflect the current account state each
     * time the screen is resumed or receives a new intent.
     */
    private fun refreshNavigation() {
        navigationDrawerViewModel.loadData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        clearStatusBarColor(window)
        // The shared layout must be inflated before any of the findViewById calls below, which
        // look up its drawer layout, content container and navigation view.
        inflateLayout(R.layout.main_activity)

        // Subclass content is attached under main_content, with that container passed as the
        // parent view.
        layoutInflater.inflate(contentLayoutId, findViewById(R.id.main_content))

        drawerLayout = findViewById(R.id.main_drawer_layout)!!
        findViewById<NavigationView>(R.id.main_drawer)!!.setNavigationItemSelectedListener(this)

        setupDrawerToggle()
        // Done after the toggle is set up; marks this screen's own entry in the drawer.
        findViewById<NavigationView>(R.id.main_drawer)!!.setCheckedItem(checkedMenuItemId)

        // The header is view 0 of the navigation view. Setting the lifecycle owner lets its
        // data-bound views follow the view model's LiveData.
        val headerView =
            DataBindingUtil.bind<NavigationHeaderBinding>(findViewById<NavigationView>(R.id.main_drawer)!!.getHeaderView(0))!!
        headerView.setViewModel(navigationDrawerViewModel)
        headerView.setLifecycleOwner(this@ActivityWithNavigationDrawer)

        // Each state toggles exactly one drawer entry. For example, isPrePaidState true shows the
        // top-up entry, and isPostPaidState true shows the bills entry.
        navigationDrawerViewModel.run {
            hasOptionsState.observe(
                this@ActivityWithNavigationDrawer,
                object : Observer<Boolean> {
                    override fun onChanged(visible: Boolean) {
                        setMenuItemVisible(
                            itemId = R.id.drawer_item_options,
                            shouldShow = visible
                        )
                    }
                }
            )

            hasProlongationUrlState.observe(
                this@ActivityWithNavigationDrawer,
                object : Observer<Boolean> {
                    override fun onChanged(visible: Boolean) {
                        setMenuItemVisible(
                            itemId = R.id.drawer_item_prolong_contract,
                            shouldShow = visible
                        )
                    }
                }
            )

            hasDevicePurchaseUrlState.observe(
                this@ActivityWithNavigationDrawer,
                object : Observer<Boolean> {
                    override fun onChanged(visible: Boolean) {
                        setMenuItemVisible(
                            itemId = R.id.drawer_item_device_purchase,
                            shouldShow = visible
                        )
                    }
                }
            )

            isPrePaidState.observe(
                this@ActivityWithNavigationDrawer,
                object : Observer<Boolean> {
                    override fun onChanged(visible: Boolean) {
                        setMenuItemVisible(R.id.drawer_item_topup, visible)
                    }
                }
            )

            isPostPaidState.observe(
                this@ActivityWithNavigationDrawer,
                object : Observer<Boolean> {
                    override fun onChanged(visible: Boolean) {
                        setMenuItemVisible(R.id.drawer_item_bills, visible)
                    }
                }
            )
        }

    }

    /**
     * Does nothing when no device-purchase URL is known. Otherwise it refreshes the drawer data
     * and hands the URL and title to webTokenGenerator.continueInWebCSC. Subclasses may override
     * this.
     */
    protected open fun openDevicePurchase() {
        val url = navigationDrawerViewModel.devicePurchaseUrl

        if (url != null) {
            navigationDrawerViewModel.refresh()

            webTokenGenerator.continueInWebCSC(
                this,
                url,
                navigationDrawerViewModel.devicePurchaseTitle
            )
        }
    }

    /**
     * Same flow as openDevicePurchase, but uses the prolongation URL and the prolong-contract
     * title.
     */
    protected open fun openProlongContract() {
        val url = navigationDrawerViewModel.prolongationUrl
        if (url != null) {
            navigationDrawerViewModel.refresh()

            webTokenGenerator.continueInWebCSC(
                this,
                url,
                navigationDrawerViewModel.prolongContractTitle
            )
        }
    }

    /**
     * Stores the new intent so later getIntent calls return it instead of the launch intent, then
     * reloads the drawer data.
     */
    override fun onNewIntent(activityIntent: Intent) {
        super.onNewIntent(activityIntent)
        setIntent(activityIntent)
        refreshNavigation()
    }

    /**
     * The menu is rebuilt on each prepare; clearing it first keeps items from piling up. The class
     * check is exact, so subclasses of DashboardActivity get no overview menu.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.clear()

        if (javaClass == DashboardActivity::class.java) {
            if (overviewMenuEnabled) {
                menuInflater.inflate(R.menu.overview, menu)

                if (!winBackEnabled) {
                    val winBackItem = menu.findItem(R.id.action_win_back)
                    winBackItem.icon =
                        ContextCompat.getDrawable(this, R.drawable.ic_win_back_new_message)
                }
            }
        }

        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Status bar color and drawer shadow are reapplied on every resume before the drawer data is
     * reloaded.
     */
    override fun onResume() {
        super.onResume()
        drawerLayout.setStatusBarBackgroundColor(
            ContextCompat.getColor(
                applicationContext,
                R.color.primary
            )
        )
        // first argument is a resource id
        drawerLayout.setDrawerShadow(
            2131230995,
            Gravity.START
        )
        refreshNavigation()
    }

    /**
     * Returning false tells NavigationView not to mark the tapped item as selected, so
     * checkedMenuItemId stays the checked entry.
     */
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        handleNavigationItem(menuItem.itemId)
        return false
    }

    /**
     * Logs the failure and falls back to launching the dashboard.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Timber.e(connectionResult.errorMessage, "Receiving Deep link failed!")
        launchActivity(DashboardActivity::class.java)
    }

    /**
     * Every branch records a tracking event first. Entries that open a screen go through
     * launchActivity, which closes the drawer, and most of the other entries close it themselves;
     * logout does not. Any id not listed throws IllegalArgumentException, so each new drawer entry
     * needs its own branch here.
     */
    fun handleNavigationItem(@IdRes itemId: Int) {
        when (itemId) {
            R.id.drawer_item_bills -> {
                trackEvent(LegacyTrackedEvents.TAP_INVOICE_LIST)
                launchActivity(BillsActivity::class.java)
            }

            R.id.drawer_item_change_tariff -> {
                trackEvent(LegacyTrackedEvents.TAP_DRAWER_CHANGE_TARIFF)
                drawerLayout.closeDrawers()
                observeChangeTariff()
            }

            R.id.drawer_item_consumption -> {
                trackEvent(LegacyTrackedEvents.TAP_OVERVIEW)
                launchActivity(DashboardActivity::class.java)
            }

            R.id.drawer_item_contracts -> {
                trackEvent(LegacyTrackedEvents.TAP_CONTRACT_SELECTION)
                launchActivity(ContractsActivity::class.java)
            }

            R.id.drawer_item_device_purchase -> {
                trackEvent(LegacyTrackedEvents.TAP_DEVICE_PURCHASE_NAV)
                drawerLayout.closeDrawers()
                openDevicePurchase()
            }

            R.id.drawer_item_logout -> {
                trackEvent(LegacyTrackedEvents.TAP_LOGOUT)
                logoutToLogin()
            }

            R.id.drawer_item_my_data -> {
                trackEvent(LegacyTrackedEvents.TAP_USER_DATA)
                launchActivity(MyDataActivity::class.java)
            }

            R.id.drawer_item_options -> {
                trackEvent(LegacyTrackedEvents.TAP_OPTIONS)
                launchActivity(OptionsActivity::class.java)
            }

            R.id.drawer_item_prolong_contract -> {
                trackEvent(LegacyTrackedEvents.TAP_PROLONG_CONTRACT_NAV)
                drawerLayout.closeDrawers()
                openProlongContract()
            }

            R.id.drawer_item_service -> {
                trackEvent(LegacyTrackedEvents.TAP_HELP_AND_SERVICE)
                launchActivity(ServiceActivity::class.java)
            }

            R.id.drawer_item_settings -> {
                trackEvent(LegacyTrackedEvents.TAP_PREFERENCES)
                openSettings()
            }

            R.id.drawer_item_topup -> {
                trackEvent(LegacyTrackedEvents.TAP_CHARGE)
                launchActivity(TopUpActivity::class.java)
            }

            else -> {
                throw IllegalArgumentException("No handling for this navigation item: $itemId")
            }
        }
    }

    /**
     * Closes the drawer before every launch, whether it comes from this class or from a subclass.
     */
    override fun launchActivity(activityClass: Class<out BaseActivity>) {
        drawerLayout.closeDrawers()
        super.launchActivity(activityClass)
    }

    /**
     * Looks the item up in the drawer menu. An id that is not in the menu is silently ignored.
     */
    fun setMenuItemVisible(
        @IdRes itemId: Int,
        shouldShow: Boolean
    ) {
        val menuItem = findViewById<NavigationView>(R.id.main_drawer)!!
            .menu
            .findItem(itemId)
        menuItem?.setVisible(shouldShow)
    }
}

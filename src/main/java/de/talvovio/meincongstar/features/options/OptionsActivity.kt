/*
 * Displays the options screen either as a tab bar above a view pager of option groups or as a
 * mixer fragment, depending on the value of optionsVariant. onCreate binds the views, creates the
 * pager adapter and observes three LiveData streams: the variant, the option groups and the
 * navigation events. On the classic path, the tabs are rebuilt from optionGroups, the adapter
 * receives the groups, and pager swipes are linked back to the tab bar. Tapping a tab moves the
 * pager, and changing a page records a tracking event for that tab's group type. A confirm-order
 * navigation event starts the checkout activity.
 */
package de.talvovio.meincongstar.features.options

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import de.talvovio.meincongstar.databinding.OptionsBinding
import de.talvovio.meincongstar.features.main.ActivityWithNavigationDrawer
import de.talvovio.meincongstar.features.options.checkout.CheckoutData
import de.talvovio.meincongstar.features.options.checkout.ConfirmOrderActivity
import de.talvovio.meincongstar.features.options.classic.OptionCategoriesViewModel
import de.talvovio.meincongstar.features.options.classic.OptionCategoriesViewModel.NavigationEvent
import de.talvovio.meincongstar.features.options.classic.OptionsPagerAdapter
import de.talvovio.meincongstar.features.options.classic.OptionsViewModel
import de.talvovio.meincongstar.features.options.mars.OptionGroupType
import de.talvovio.meincongstar.features.options.mixer.MixerFragment
import de.talvovio.meincongstar.shared.database.OptionGroupContent
import de.talvovio.meincongstar.shared.ui.tabs.CallbackTabSelectedListener
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedViews
import com.google.android.material.tabs.TabLayout.TabLayoutOnPageChangeListener as TabLayoutPageListener
import de.talvovio.penny.R
import rx.functions.Action1

class OptionsActivity : ActivityWithNavigationDrawer() {

    /**
     * Stays null until onCreate creates it, and updateAdapter does nothing while it is null.
     */
    private var optionsAdapter: OptionsPagerAdapter? = null

    /**
     * Both views are assigned in onCreate, so the listeners and populateTabs must not run before
     * then.
     */
    lateinit var optionsViewPager: ViewPager
    lateinit var tabLayout: TabLayout

    private val categoriesViewModel: OptionCategoriesViewModel by viewModels()
    private val optionsViewModel: OptionsViewModel by viewModels()

    override val toolbarId: Int
        get() = R.id.options_toolbar
    override val contentLayoutId: Int
        get() = R.layout.options
    override val checkedMenuItemId: Int
        get() = R.id.drawer_item_options

    /**
     * Ignores the tab argument and reads the selected position from tabLayout, which the pager
     * then follows.
     */
    private val tabSelectedListener =
        CallbackTabSelectedListener(object : Action1<TabLayout.Tab> {
            override fun call(tab: TabLayout.Tab?) {
                optionsViewPager.currentItem = tabLayout.selectedTabPosition
            }
        })

    /**
     * A null value means the pager has not been linked to the tabs yet, and setupViewPager uses
     * this to attach its listener only once.
     */
    private var pageChangeListener: TabLayoutPageListener? = null

    /**
     * Only records tracking for the tab at the given position without changing the selection, and
     * does nothing if no tab exists there.
     */
    private fun selectTab(position: Int) {
        val tab = tabLayout.getTabAt(position)
        if (tab != null) {
            val type = tab.tag as OptionGroupType?
            trackGroupTap(type)
        }
    }

    /**
     * A null type, or any type not listed here, records nothing.
     */
    private fun trackGroupTap(type: OptionGroupType?) {
        when (type) {
            OptionGroupType.TELEPHONY -> trackEvent(LegacyTrackedEvents.TAP_PHONE)
            OptionGroupType.SMS -> trackEvent(LegacyTrackedEvents.TAP_MESSAGE)
            OptionGroupType.DATA -> trackEvent(LegacyTrackedEvents.TAP_DATA)
            OptionGroupType.TELEPHONY_AND_SMS -> trackEvent(LegacyTrackedEvents.TAP_PHONE_AND_MESSAGE)
            OptionGroupType.POSTPAID_LIMIT_OPTIONS -> trackEvent(LegacyTrackedEvents.TAP_FAIR_FLAT)
            OptionGroupType.TALVOVIO_TO_TALVOVIO -> trackEvent(LegacyTrackedEvents.TAP_C2C)
            OptionGroupType.MUSIC -> trackEvent(LegacyTrackedEvents.TAP_MUSIC)
            OptionGroupType.VIDEO -> trackEvent(LegacyTrackedEvents.TAP_VIDEO)
            else -> {}
        }
    }

    private fun openCheckout(checkoutData: CheckoutData) {
        val intent =
            Intent(this, ConfirmOrderActivity::class.java)
        intent.putExtra("checkoutData", checkoutData)

        startActivity(intent)
    }

    private fun populateTabs() {
        // Until the groups have loaded, the existing tabs are left untouched.
        val groups = optionsViewModel.optionGroups.value ?: return
        // The listener is detached while tabs are removed, added and re-tagged so the pager does
        // not jump during the rebuild, and it is reattached before the final select.
        tabLayout.removeOnTabSelectedListener(tabSelectedListener)
        // The previously selected group type is remembered instead of its position, so the same
        // group stays selected even if the list order changes.
        val currentTabPosition = tabLayout.selectedTabPosition
        var currentTabType: OptionGroupType? = null
        if (currentTabPosition >= 0) {
            val tab = tabLayout.getTabAt(currentTabPosition)
            currentTabType = tab?.tag as OptionGroupType?
        }


        tabLayout.removeAllTabs()
        var tabToSelect: TabLayout.Tab? = null
        for (group in groups) {
            val tab = tabLayout.newTab()
            tab.setTag(group.groupType)
            val optionTitle = group.groupType?.label
            // The label is treated as a string resource, and a null or -1 label falls back to the
            // group's name.
            tab.setText(if (optionTitle != null && optionTitle != -1) getString(optionTitle) else group.name)
            // The first tab is the default, and a later tab whose type matches the old one
            // replaces it. For example, with old type DATA and groups TELEPHONY, DATA, SMS, the
            // TELEPHONY tab is picked first, DATA then replaces it, and SMS is skipped.
            if (tabToSelect == null || currentTabType == group.groupType) {
                tabToSelect = tab
            }
            tabLayout.addTab(tab)
        }

        tabLayout.addOnTabSelectedListener(tabSelectedListener)
        // The adapter gets the new groups before the select call, so the pager already has those
        // pages when the listener sets currentItem.
        updateAdapter(groups)
        tabToSelect?.select()
        setupViewPager()
    }

    private fun setupViewPager() {
        if (pageChangeListener == null) {
            val listener = object : TabLayoutPageListener(tabLayout) {
                // The super call moves the tab indicator, and selectTab adds the tracking event.
                override fun onPageSelected(i: Int) {
                    super.onPageSelected(i)
                    selectTab(i)
                }
            }
            optionsViewPager.addOnPageChangeListener(listener)
            pageChangeListener = listener
            // If we were not called yet, we have to assume the first page is selected.
            selectTab(0)
        }
    }

    private fun showOptions() {
        populateTabs()
        trackView(LegacyTrackedViews.OPTIONS_VIEW)

        tabLayout.setVisibility(View.VISIBLE)
        optionsViewPager.setVisibility(View.VISIBLE)
    }

    private fun showMixer() {
        trackView(LegacyTrackedViews.OPTIONS_MIXER_VIEW)

        optionsViewPager.setVisibility(View.GONE)
        tabLayout.setVisibility(View.GONE)
        // The !! throws if the layout lacks the mixer container.
        val mixerFragmentContainer = findViewById<FragmentContainerView>(R.id.fragment_mixer)!!
        mixerFragmentContainer.setVisibility(View.VISIBLE)
        val transaction = supportFragmentManager.beginTransaction()
        // Using replace instead of add means a repeated MIXER value swaps the fragment rather than
        // stacking a second one.
        transaction.replace(R.id.fragment_mixer, MixerFragment())
        transaction.commit()
    }

    private fun updateAdapter(groups: List<OptionGroupContent>) {
        optionsAdapter?.updateGroups(groups)
    }

    override fun finish() {
        // Stops tab selection from driving the pager while the activity is closing.
        tabLayout.removeOnTabSelectedListener(tabSelectedListener)
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Checkout is reset only on a fresh start, so a recreated activity keeps its current
        // checkout state.
        if (savedInstanceState == null) {
            categoriesViewModel.resetCheckout()
        }
        // If binding fails, the screen still works, but the layout gets no view model.
        val binding: OptionsBinding? = DataBindingUtil.bind(findViewById<View>(R.id.options_view)!!)
        if (binding != null) {
            binding.setLifecycleOwner(this)
            binding.setViewModel(optionsViewModel)
        }
        optionsViewPager = findViewById(R.id.options_viewpager)!!
        tabLayout = findViewById(R.id.options_tab_layout)!!
        optionsAdapter = OptionsPagerAdapter(this)

        // Keeps up to four pages on each side of the current one alive.
        optionsViewPager.setOffscreenPageLimit(4)
        optionsViewPager.setAdapter(optionsAdapter)


        optionsViewModel.optionsVariant.observe(this, object : Observer<OptionsVariant> {
            override fun onChanged(optionsVariant: OptionsVariant) {
                when (optionsVariant) {
                    OptionsVariant.MIXER -> showMixer()
                    OptionsVariant.CLASSIC -> showOptions()
                    else -> {}
                }
            }
        })

        optionsViewModel.optionGroups.observe(this, object : Observer<List<OptionGroupContent>> {
            override fun onChanged(options: List<OptionGroupContent>) {
                // An empty list closes the screen, while a non-empty list is only shown through
                // showOptions when the CLASSIC variant arrives.
                if (options.isEmpty()) {
                    finish()
                }
            }
        })

        categoriesViewModel.navigationEvents.observe(this, object : Observer<NavigationEvent?> {
            override fun onChanged(navigationEvent: NavigationEvent?) {
                // Every other kind of navigation event is ignored here.
                if (navigationEvent is NavigationEvent.NavigateToConfirmOrder) {
                    openCheckout(navigationEvent.checkOutData)
                }
            }
        })
    }

    companion object
}

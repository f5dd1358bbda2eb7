/*
 * Shows the tariffs a customer can switch to in a paged carousel and starts the matching
 * configurator, either a native activity or a web flow. The view model delivers the tariff data
 * once; that data builds the pager and, just before the first draw, the prepaid/postpaid tabs.
 * Switching tabs swaps the pager's item list and remembers a page index per list. Whether prepaid
 * or postpaid is showing is read back from the adapter's items, not kept in a flag. Product taps,
 * footnote taps and deeplinks reach this activity through adapter callbacks.
 */
package de.talvovio.meincongstar.features.changetariff

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import de.talvovio.livedata.observeOnce
import de.talvovio.penny.R.id.changeTariffIndicator
import de.talvovio.penny.R.id.changeTariffOnlyOneProductType
import de.talvovio.penny.R.id.changeTariffSelectTargetProductType
import de.talvovio.penny.R.id.changeTariffViewPager
import de.talvovio.penny.R.id.toolbar
import de.talvovio.meincongstar.databinding.ChangeTariffBinding
import de.talvovio.meincongstar.features.changetariff.ChangeTariffData.Product
import de.talvovio.meincongstar.features.contracts.mars.ContractType.POST_PAID
import de.talvovio.meincongstar.features.contracts.mars.ContractType.PRE_PAID
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.shared.database.Footnote
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener as TabSelectedListener
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedViews
import de.talvovio.meincongstar.shared.ui.customviews.CircleIndicator
import de.talvovio.meincongstar.shared.ui.dialogs.FullscreenDialog
import de.talvovio.meincongstar.shared.util.TalvovioToast
import de.talvovio.meincongstar.shared.util.FootnoteFormatter
import de.talvovio.meincongstar.shared.util.ViewUtils
import de.talvovio.meincongstar.shared.util.WebTokenGenerator
import de.talvovio.penny.R
import javax.inject.Inject

class ChangeTariffActivity : BaseActivity() {

    /**
     * Uses the prepaid colour only while the pager shows prepaid items alone; when both lists or
     * only postpaid are shown, the postpaid colour applies, with the homespot variant if the
     * current contract is one.
     */
    private fun getContractColor(): Int {
        val contractType = if (showsPrePaidOnly()) PRE_PAID else POST_PAID
        val isHomeDsl = changeTariffData.currentContract.isHomespot
        return ContextCompat.getColor(this, ChangeTariffStyles.contractColorRes(contractType, isHomeDsl))
    }

    /**
     * Opens deeplinks in the web account area, either from a pager callback, from jumpToProduct or
     * from startWebProductConfigurator.
     */
    @Inject
    lateinit var webTokenGenerator: WebTokenGenerator

    @Inject
    lateinit var talvovioToast: TalvovioToast

    /**
     * Both lists must be non-empty. Only then are tabs and placeholder pages used; otherwise a
     * single text label replaces the tabs.
     */
    private fun hasBothProductTypes() = changeTariffData.prepaidProducts.isNotEmpty()
            && changeTariffData.postpaidProducts.isNotEmpty()

    private fun hasPrePaidProducts() = changeTariffData.prepaidProducts.isNotEmpty()

    /**
     * Created in initViewPager once the data arrives. The list switches read and replace its items
     * before anything else.
     */
    private lateinit var viewPagerAdapter: ChangeTariffPagerAdapter
    /**
     * Each switch stores the page it leaves and restores the other field. Example: leaving the
     * postpaid list on page 2 stores 2 in prePaidPagerPosition, and showPostPaidProducts later
     * restores that 2 on return.
     */
    private var postPaidPagerPosition = 0
    private var prePaidPagerPosition = 0

    /**
     * Assigned only inside the one-shot observer in onCreate. Every method that reads it must run
     * after the data has arrived, or the lateinit access throws.
     */
    private lateinit var changeTariffData: ChangeTariffData
    private val viewModel: ChangeTariffViewModel by viewModels()

    lateinit var dataBinding: ChangeTariffBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dataBinding = DataBindingUtil.setContentView(this, R.layout.change_tariff)
        dataBinding.lifecycleOwner = this
        dataBinding.viewModel = viewModel

        // Optional deep link target. It is acted on only after the data has arrived and the pager
        // exists.
        val productId = intent.getStringExtra("productId")

        // observeOnce handles a single emission. Null data closes the screen; otherwise the pager
        // is built before jumpToProduct runs.
        viewModel.changeTariffData.observeOnce(this) { changeTariffData ->
            if (changeTariffData == null) {
                finish()
            } else {
                this.changeTariffData = changeTariffData

                initViewPager()
                productId?.let { jumpToProduct(it) }
            }
        }

        initToolbar(findViewById<Toolbar>(toolbar)!!)
    }

    /**
     * Request code 5 closes this screen whatever the result code is; other request codes are
     * ignored here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            5 -> finish()
        }
    }

    private fun setupTabListener() {
        // Falls back to colour 0 while the view model has no contract colour yet.
        // showPostPaidProducts and showPrePaidProducts then set the colour for each list.
        findViewById<TabLayout>(changeTariffSelectTargetProductType)!!.setSelectedTabIndicatorColor(
            viewModel.currentContractColor.value ?: 0
        )
        findViewById<TabLayout>(changeTariffSelectTargetProductType)!!.addOnTabSelectedListener(object :
            TabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
                ViewUtils.setTabTextStyle(
                    findViewById<TabLayout>(changeTariffSelectTargetProductType)!!,
                    tab, R.style.Talvovio_ChangeTariff_Tab_Selected_Text
                )
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                ViewUtils.setTabTextStyle(
                    findViewById<TabLayout>(changeTariffSelectTargetProductType)!!,
                    tab, R.style.Talvovio_ChangeTariff_Tab_Text
                )
            }

            // Tab positions are fixed: 0 is postpaid and 1 is prepaid. setupTabs orders the tabs
            // to match, and any other position throws.
            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> {
                        showPostPaidProducts()
                    }
                    1 -> {
                        showPrePaidProducts()
                    }
                    else -> {
                        throw IllegalStateException("Unknown tab selected!")
                    }
                }

                ViewUtils.setTabTextStyle(
                    findViewById<TabLayout>(changeTariffSelectTargetProductType)!!,
                    tab, R.style.Talvovio_ChangeTariff_Tab_Selected_Text
                )
            }
        })
    }

    /**
     * Called once from the pre-draw listener in initViewPager, so the pager and its adapter
     * already exist.
     */
    fun setupTabs() {
        if (hasBothProductTypes()) {
            setupTabListener()

            // Because hasBothProductTypes is true here, the prepaid list is never empty, so the
            // prepaid tab starts selected exactly when the current contract is prepaid.
            val showPrePaidTab = if (changeTariffData.currentContract.type == PRE_PAID) {
                !changeTariffData.prepaidProducts.isEmpty()
            } else {
                false
            }

            val prePaidTabRes = R.string.change_tariff_select_prepaid
            val postPaidTabRes = R.string.change_tariff_select_postpaid
            val prePaidTab = findViewById<TabLayout>(changeTariffSelectTargetProductType)!!.newTab()
            val postPaidTab = findViewById<TabLayout>(changeTariffSelectTargetProductType)!!.newTab()
            prePaidTab.setText(prePaidTabRes)
            postPaidTab.setText(postPaidTabRes)

            // In both branches postpaid ends up at index 0 and prepaid at index 1. Here the
            // prepaid tab is added first and the postpaid tab is then inserted in front of it.
            if (showPrePaidTab) {
                findViewById<TabLayout>(changeTariffSelectTargetProductType)!!.addTab(prePaidTab)
                findViewById<TabLayout>(changeTariffSelectTargetProductType)!!.addTab(postPaidTab, 0)
                prePaidTab.select()
                showPrePaidProducts()
            } else {
                findViewById<TabLayout>(changeTariffSelectTargetProductType)!!.addTab(postPaidTab)
                findViewById<TabLayout>(changeTariffSelectTargetProductType)!!.addTab(prePaidTab)
                postPaidTab.select()
                showPostPaidProducts()
            }
        } else {
            findViewById<TabLayout>(changeTariffSelectTargetProductType)!!.visibility = View.GONE

            // With only one list present the pager already holds just that list, so this label
            // only names which kind it is.
            val singleContractIndexRes = if (hasPrePaidProducts()) {
                R.string.change_tariff_prepaid_only
            } else {
                R.string.change_tariff_postpaid_only
            }

            findViewById<TextView>(changeTariffOnlyOneProductType)!!
                .setText(singleContractIndexRes)
            findViewById<TextView>(changeTariffOnlyOneProductType)!!.visibility = View.VISIBLE
        }
    }

    /**
     * Returns at once if postpaid is already shown alone, so selecting the tab again does not
     * reset the pager.
     */
    fun showPostPaidProducts() {
        if (showsPostPaidOnly()) {
            return
        }

        // Records the page the pager is on in the list it is leaving (see the position fields).
        postPaidPagerPosition = findViewById<ViewPager>(changeTariffViewPager)!!.currentItem

        if (findViewById<TabLayout>(changeTariffSelectTargetProductType)!!.selectedTabPosition != 0) {
            findViewById<TabLayout>(changeTariffSelectTargetProductType)!!.getTabAt(0)!!
                .select()
        }

        findViewById<TabLayout>(changeTariffSelectTargetProductType)!!.setSelectedTabIndicatorColor(
            ContextCompat.getColor(
                this,
                ChangeTariffStyles.contractColorRes(POST_PAID, changeTariffData.currentContract.isHomespot)
            )
        )
        // Indicator updates are paused while the list is swapped and resumed once the restored
        // page is set.
        findViewById<CircleIndicator>(changeTariffIndicator)!!.setListeningForChanges(false)

        // Moves to the first page before the items are replaced, so the current index is valid in
        // a list that may be shorter.
        findViewById<ViewPager>(changeTariffViewPager)!!.currentItem = 0

        val products = mutableListOf<Any>().apply {
            addAll(changeTariffData.postpaidProducts)

            if (hasBothProductTypes()) {
                // The placeholder is the last page and is added only when a switch to the other
                // list is possible.
                add(PlaceholderItem(POST_PAID))
            }
        }
        viewPagerAdapter.setItems(products)

        // Restores the page recorded when the postpaid list was last left. The false argument
        // skips the scroll animation.
        findViewById<ViewPager>(changeTariffViewPager)!!.setCurrentItem(prePaidPagerPosition, false)

        findViewById<CircleIndicator>(changeTariffIndicator)!!.setListeningForChanges(true)
    }

    /**
     * Mirrors showPostPaidProducts. The colour always uses the non-homespot prepaid variant, and
     * the placeholder marks the prepaid list.
     */
    fun showPrePaidProducts() {
        if (showsPrePaidOnly()) {
            return
        }

        prePaidPagerPosition = findViewById<ViewPager>(changeTariffViewPager)!!.currentItem

        if (findViewById<TabLayout>(changeTariffSelectTargetProductType)!!.selectedTabPosition != 1) {
            findViewById<TabLayout>(changeTariffSelectTargetProductType)!!.getTabAt(1)!!
                .select()
        }

        findViewById<TabLayout>(changeTariffSelectTargetProductType)!!.setSelectedTabIndicatorColor(
            ContextCompat.getColor(
                this,
                ChangeTariffStyles.contractColorRes(PRE_PAID, false)
            )
        )
        findViewById<CircleIndicator>(changeTariffIndicator)!!.setListeningForChanges(false)

        findViewById<ViewPager>(changeTariffViewPager)!!.currentItem = 0

        val products = mutableListOf<Any>().apply {
            addAll(changeTariffData.prepaidProducts)

            if (hasBothProductTypes()) {
                add(PlaceholderItem(PRE_PAID))
            }
        }

        viewPagerAdapter.setItems(products)

        findViewById<ViewPager>(changeTariffViewPager)!!.setCurrentItem(postPaidPagerPosition, false)

        findViewById<CircleIndicator>(changeTariffIndicator)!!.setListeningForChanges(true)
    }

    /**
     * Derived from the adapter's items. containsAll on an empty list is true, so an empty prepaid
     * list makes this false even while only postpaid products are shown.
     */
    fun showsPostPaidOnly(): Boolean {
        val currentProducts = viewPagerAdapter.items
        return currentProducts.containsAll(changeTariffData.postpaidProducts)
                && !currentProducts.containsAll(changeTariffData.prepaidProducts)
    }

    /**
     * Same test as showsPostPaidOnly with the roles swapped. While initViewPager's combined list
     * is shown, both checks are false when both lists are non-empty.
     */
    fun showsPrePaidOnly(): Boolean {
        val currentProducts = viewPagerAdapter.items
        return currentProducts.containsAll(changeTariffData.prepaidProducts)
                && !currentProducts.containsAll(changeTariffData.postpaidProducts)
    }

    private fun initViewPager() {
        // Starts with prepaid then postpaid in one list, so before any tab is chosen the pager
        // shows every product.
        val products = mutableListOf<Any>().apply {
            addAll(changeTariffData.prepaidProducts)
            addAll(changeTariffData.postpaidProducts)
        }
        viewPagerAdapter = ChangeTariffPagerAdapter(
            context = this,
            changeTariffProducts = products
        ).apply {
            setCallbacks(
                ProductPagerCallbacks(
                    productSelectedListener = { runProductSelected(it) },
                    footnotesListener = { showFootnotes(it) },
                    deeplinkListener = {
                        trackEvent(LegacyTrackedEvents.TAP_ADD_MOBILE)

                        webTokenGenerator.continueInWebCSC(
                            activity = this@ChangeTariffActivity,
                            url = it,
                            fallbackUrl = "",
                            successAction = { },
                            errorAction = { }
                        )
                    }
                )
            )
            // The adapter calls this reset listener, which runs runResetPositions to move to the
            // other list's first page.
            setResetListener(
                ResetPositionsCallbacks(
                    resetPositionsListener = { runResetPositions() }
                )
            )
        }

        if (hasBothProductTypes()) {
            // Appended after the adapter was built with this same list object, and only when both
            // product types exist.
            products.add(PlaceholderItem(PRE_PAID))
        }

        findViewById<WrapContentViewPager>(changeTariffViewPager)!!.apply {
            setMinScreenPercentage(55)
            adapter = viewPagerAdapter
        }
        findViewById<CircleIndicator>(changeTariffIndicator)!!
            .setViewPager(findViewById<ViewPager>(changeTariffViewPager)!!)
        // Tabs are built just before the pager first draws. The listener removes itself so
        // setupTabs runs once, and returning true lets that draw go ahead.
        findViewById<ViewPager>(changeTariffViewPager)!!.viewTreeObserver.addOnPreDrawListener(object :
            ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // onPreDraw already runs on the UI thread, so runOnUiThread executes setupTabs at
                // once rather than posting it.
                runOnUiThread({
                    setupTabs()
                })

                findViewById<ViewPager>(changeTariffViewPager)!!.viewTreeObserver
                    .removeOnPreDrawListener(this)
                return true
            }
        })
    }

    /**
     * Searches prepaid before postpaid, so a prepaid product wins if both lists share an id.
     */
    private fun jumpToProduct(productId: String) {
        val baseProduct = (changeTariffData.prepaidProducts + changeTariffData.postpaidProducts)
            .firstOrNull { it.id == productId }
        val partnerProduct = changeTariffData.partnerProducts[productId]
        // Two lookups: the partner stored under the requested id, then the partner stored under
        // that partner's own id. Only the second result is used below.
        val linkedPartnerProduct = partnerProduct?.id?.run { changeTariffData.partnerProducts[this] }

        when {
            baseProduct != null -> {
                // Web products without a deeplink do nothing here.
                if (baseProduct.navigationToWebRequired) {
                    baseProduct.deeplink?.let {
                        webTokenGenerator.continueInWebCSC(
                            activity = this,
                            url = it,
                            fallbackUrl = getString(R.string.change_tariff_title),
                            successAction = { },
                            errorAction = { }
                        )
                    }
                } else {
                    startConfigurator(baseProduct)
                }
            }
            // Used only when the id is not a base product; the configurator is told the product is
            // a partner product.
            linkedPartnerProduct != null -> {
                startConfigurator(linkedPartnerProduct, true)
            }
            else -> {
                // Neither lookup matched, so the user is told the product is unavailable and stays
                // on this screen.
                talvovioToast.show(
                    context = this@ChangeTariffActivity,
                    text = getString(R.string.change_tariff_not_available),
                    duration = Toast.LENGTH_LONG
                )
            }
        }
    }

    private fun runProductSelected(product: Product) {
        // The scenario is the contract's short name, the digit 2, then the product's short name.
        // Short names "A" and "B" would give "A2B".
        val contractName = changeTariffData.currentContract.type.toShortString()

        val params = mapOf(
            "product_change_scenario" to "${contractName}2${product.type.toShortString()}"
        )

        trackEventWithParameters(
            if (product.navigationToWebRequired) {
                LegacyTrackedEvents.TAP_SELECT_PRODUCT_WEB
            } else {
                LegacyTrackedEvents.TAP_SELECT_PRODUCT_APP
            },
            if (product.isPromotionalOffer) {
                "withPromotionalOffer"
            } else {
                "withoutPromotionalOffer"
            },
            params
        )

        if (product.navigationToWebRequired) {
            startWebProductConfigurator(product)
        } else {
            startConfigurator(product)
        }
    }

    /**
     * Sorts the tapped product and its partner (which may be null) into postpaid and prepaid
     * slots. A flex product goes in the prepaid slot and its partner in the postpaid slot; any
     * other product is postpaid and its partner prepaid.
     */
    private fun startConfigurator(product: Product, isPartnerProduct: Boolean = false) {
        val linkedPartnerProduct = changeTariffData.partnerProducts[product.id]

        val postpaidProduct = if (product.isFlex) {
            linkedPartnerProduct
        } else {
            product
        }

        val prepaidProduct = if (product.isFlex) {
            product
        } else {
            linkedPartnerProduct
        }

        val configuratorData = ChangeTariffConfiguratorData(
            postpaidProduct,
            prepaidProduct,
            changeTariffData.currentContract
        )

        startActivity(Intent(this, ChangeTariffConfiguratorActivity::class.java).apply {
            putExtra("change tariff configurator data", configuratorData)
            putExtra("is partner product", isPartnerProduct)
        })
        overridePendingTransition(R.anim.slide_up, R.anim.do_nothing)
    }

    private fun startWebProductConfigurator(product: Product) {
        // Products without a deeplink are ignored, and the button is left enabled.
        val deeplink = product.deeplink ?: return
        val configuratorButton = findViewById<Button>(R.id.change_tariff_product_select)!!

        // The select button stays disabled while the web token request runs; both the success and
        // error callbacks enable it again.
        configuratorButton.isEnabled = false

        webTokenGenerator.continueInWebCSC(
            activity = this,
            url = deeplink,
            fallbackUrl = getString(R.string.change_tariff_title),
            successAction = { configuratorButton.isEnabled = true },
            errorAction = { configuratorButton.isEnabled = true }
        )
    }

    /**
     * Any menu item, including the toolbar's up arrow, goes back before the default handling runs.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    /**
     * Switches lists and opens the target list on its first page. Example: while prepaid is shown
     * alone, prePaidPagerPosition becomes 0, and showPostPaidProducts restores that 0. In every
     * other state, including the combined initial list, it switches to prepaid.
     */
    private fun runResetPositions() {
        if (showsPrePaidOnly()) {
            prePaidPagerPosition = 0
            showPostPaidProducts()
        } else {
            postPaidPagerPosition = 0
            showPrePaidProducts()
        }
    }

    /**
     * The list must not be empty: first() throws on an empty list. The dialog title comes from the
     * first footnote, and all footnotes are formatted into the content.
     */
    fun showFootnotes(footnotes: List<Footnote>) {
        startActivity(
            Intent(this, FullscreenDialog::class.java).apply {
                putExtra(
                    "fullscreen dialog title",
                    footnotes.first().title
                )
                putExtra(
                    "fullscreen dialog content",
                    FootnoteFormatter.format(footnotes)
                )
                putExtra(
                    "fullscreen dialog tracked view",
                    LegacyTrackedViews.PRODUCT_CHANGE_FOOTNOTE_VIEW
                )
                // The link colour follows which list is currently shown (see getContractColor).
                putExtra("fullscreen dialog link color", getContractColor())
            }
        )
    }
}

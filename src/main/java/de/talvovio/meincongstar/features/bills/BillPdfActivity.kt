/*
 * Shows bill PDFs in a tabbed screen whose state lives in BillsPdfViewModel, and lets the user
 * share the current PDF through a toolbar share item. The view model drives the screen through
 * nextViewAction: each action either shows an error toast, hides or rebuilds the share item, or
 * switches tab clickability on or off. The share item and its provider exist only after
 * onCreateOptionsMenu, and sharing also needs a loaded pdfFile. For that reason setupShareAction
 * runs both at menu creation and on UPDATE_OPTIONS_MENU, and it does nothing until all three are
 * present. Screen views are tracked on resume from an intent flag, and share taps are tracked by
 * the type of the selected bill.
 */
package de.talvovio.meincongstar.features.bills

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.widget.ShareActionProvider
import androidx.core.content.FileProvider
import androidx.core.view.MenuItemCompat
import androidx.databinding.DataBindingUtil
import de.talvovio.meincongstar.databinding.BillsPdfBinding
import de.talvovio.meincongstar.features.bills.mars.BillType
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedViews
import de.talvovio.meincongstar.shared.util.TalvovioToast
import de.talvovio.penny.R
import javax.inject.Inject

class BillPdfActivity : BaseActivity() {

    /**
     * Assigned in onCreate; reading it before then throws because it is lateinit.
     */
    private lateinit var dataBinding: BillsPdfBinding

    @Inject
    lateinit var talvovioToast: TalvovioToast

    /**
     * viewModels() creates the view model lazily on first access and scopes it to this activity.
     */
    private val viewModel: BillsPdfViewModel by viewModels()
    /**
     * Null until onCreateOptionsMenu runs, which is why every use of this and shareActionProvider
     * is null-checked.
     */
    private var shareItem: MenuItem? = null
    private var shareActionProvider: ShareActionProvider? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dataBinding = DataBindingUtil.setContentView(this, R.layout.activity_bills_pdf)
        dataBinding.lifecycleOwner = this
        dataBinding.viewModel = viewModel

        setSupportActionBar(dataBinding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        enableSecureFlag()

        // An action that arrives before the menu exists changes nothing in the menu, because
        // hideOptionsMenu and setupShareAction skip their work while the item is null.
        viewModel.nextViewAction.observe(this) {
            onNextViewAction(it)
        }

        viewModel.toolbarTitle.observe(this) {
            supportActionBar?.title = it
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.bill_pdf, menu)

        shareItem = menu?.findItem(R.id.bills_share)
        // The !! throws if the menu is null or has no bills_share item.
        shareActionProvider = MenuItemCompat.getActionProvider(shareItem!!) as ShareActionProvider?

        setupShareAction()

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu selection, including the Up arrow, closes the screen.
        finish()

        return true
    }

    override fun onResume() {
        super.onResume()
        // The default is true, so INVOICE_VIEW is tracked unless the caller explicitly passes
        // false.
        if (intent.getBooleanExtra(BillsActivity.INTENT_EXTRA_TRACK_INVOICE_VIEW, true)) {
            trackView(LegacyTrackedViews.INVOICE_VIEW)
        } else {
            trackView(LegacyTrackedViews.EVN_VIEW)
        }
    }

    private fun onNextViewAction(nextViewAction: BillsPdfViewModel.NextViewAction) {
        when (nextViewAction) {
            BillsPdfViewModel.NextViewAction.SHOW_NETWORK_ERROR -> showNetworkErrorToast()
            BillsPdfViewModel.NextViewAction.SHOW_ERROR -> showErrorToast()
            BillsPdfViewModel.NextViewAction.HIDE_OPTIONS_MENU -> hideOptionsMenu()
            BillsPdfViewModel.NextViewAction.UPDATE_OPTIONS_MENU -> updateOptionsMenu()
            BillsPdfViewModel.NextViewAction.SET_CHILDREN_CLICKABLE -> {
                // Tabs can be tapped only while no progress is shown; a null showProgress leaves
                // clickability unchanged.
                viewModel.showProgress.value?.let {
                    setChildrenClickable(!it)
                }
            }
        }
    }

    /**
     * Touches only the tab layout's direct children and their direct children; deeper descendants
     * keep their own clickable state.
     */
    private fun setChildrenClickable(state: Boolean) {
        val numberOfTabs = dataBinding.billsPdfTabLayout.childCount
        for (index in 0 until numberOfTabs) {
            val viewGroup = dataBinding.billsPdfTabLayout.getChildAt(index)
            viewGroup.isClickable = state

            if (viewGroup is ViewGroup) {
                for (childIndex in 0 until viewGroup.childCount) {
                    viewGroup.getChildAt(childIndex).isClickable = state
                }
            }
        }
    }

    private fun hideOptionsMenu() {
        // Both checks must pass, so nothing happens before the menu exists.
        if (shareActionProvider != null && shareItem != null) {
            shareActionProvider?.let {
                shareItem?.let { shareItem ->
                    shareItem.isVisible = false
                    it.refreshVisibility()
                }
            }
        }
    }

    private fun showErrorToast() {
        talvovioToast.show(this, getString(R.string.bills_pdf_error), Toast.LENGTH_LONG)
    }

    private fun showNetworkErrorToast() {
        talvovioToast.show(this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG)
    }

    private fun updateOptionsMenu() {
        setupShareAction()
    }

    private fun setupShareAction() {
        // A new intent is built on every call; the read-URI grant lets the chosen app open the
        // content URI.
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareIntent.type = this@BillPdfActivity.getString(R.string.share_intent_type)

        // If any of the three values is missing, the item keeps whatever visibility it had.
        if (shareActionProvider != null && shareItem != null && viewModel.pdfFile.value != null) {
            viewModel.pdfFile.value?.let {
                // FileProvider throws IllegalArgumentException if the file lies outside the paths
                // configured for this authority.
                val contentUri =
                    FileProvider.getUriForFile(this, "de.talvovio.penny.fileprovider", it)
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
            }

            shareActionProvider?.let {
                it.setShareIntent(shareIntent)
                // Each setup replaces the previous listener, so only one share listener is ever
                // active.
                it.setOnShareTargetSelectedListener(createShareTargetListener())

                shareItem?.let { shareItem ->
                    shareItem.isVisible = true
                    it.refreshVisibility()
                }
            }
        }
    }

    private fun createShareTargetListener() =
        ShareActionProvider.OnShareTargetSelectedListener { _, _ ->
            val bills = viewModel.bills.value
            // The selected tab position is used as an index into bills, so tabs must follow the
            // list order; a null list gives a null type, and no event is tracked.
            val billType = bills?.get(dataBinding.billsPdfTabLayout.selectedTabPosition)?.type
            when {
                billType == BillType.MONTHLY_INVOICE -> {
                    trackEvent(LegacyTrackedEvents.TAP_SHARE_INVOICE)
                }
                billType == BillType.ITEMIZED_STATEMENT -> {
                    trackEvent(LegacyTrackedEvents.TAP_SHARE_EVN)
                }
            }
            false
        }

    companion object
}

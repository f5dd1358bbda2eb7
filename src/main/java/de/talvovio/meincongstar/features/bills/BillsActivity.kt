/*
 * Lists the user's bills inside the navigation-drawer shell and asks BillsViewModel to fetch them
 * on create. Network errors and error messages from the view model show toasts. Each billList
 * emission opens BillPdfActivity with that list. An optional title extra sets the toolbar title
 * and decides which view is tracked, both here and in the PDF screen, through the flag passed
 * along.
 */
package de.talvovio.meincongstar.features.bills

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.talvovio.meincongstar.databinding.BillsBinding
import de.talvovio.meincongstar.features.bills.legacy.BillsViewModel
import de.talvovio.meincongstar.features.bills.mars.Bill
import de.talvovio.meincongstar.features.main.ActivityWithNavigationDrawer
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedViews
import de.talvovio.meincongstar.shared.ui.customviews.ActivityViewListener
import de.talvovio.meincongstar.shared.util.TalvovioToast
import de.talvovio.penny.R
import javax.inject.Inject

class BillsActivity : ActivityWithNavigationDrawer() {

    private val viewModel: BillsViewModel by viewModels()

    @Inject
    lateinit var talvovioToast: TalvovioToast

    override val contentLayoutId = R.layout.activity_bills

    override val toolbarId = R.id.bills_toolbar

    override val checkedMenuItemId = R.id.drawer_item_bills

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The !! throws if the layout has no bills_view; if bind returns null, the whole setup
        // block is skipped.
        DataBindingUtil.bind<BillsBinding>(findViewById<View>(R.id.bills_view)!!)?.apply {

            // Configure layout
            lifecycleOwner = this@BillsActivity
            viewModel = this@BillsActivity.viewModel

            // Configure RecyclerView List Items
            recyclerView.apply {
                setNestedScrollingEnabled(false)
                layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.VERTICAL, false)
                addItemDecoration(ActivityViewListener(recyclerView.context))
            }
        }

        // The emitted value is ignored; any emission shows the same toast.
        viewModel.networkError.observe(this) {
            showNoInternetToast()
        }

        viewModel.errorMessage.observe(this) {
            showErrorToast(it)
        }

        viewModel.billList.observe(this) {
            openBillPdf(it)
        }

        // The fetch starts only after every observer is registered.
        viewModel.fetchBills()

        applyTitleFromIntent()
    }


    /**
     * Makes the new Intent the current one and applies its title.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without setIntent, onResume and openBillPdf would keep reading extras from the intent
        // that first started the activity.
        setIntent(intent)
        applyTitleFromIntent()
    }

    private fun applyTitleFromIntent() {
        val titleFromIntentOrNull = intent.getStringExtra(INTENT_EXTRA_BILLS_TITLE)

        // If the extra is absent, the current title stays as it is.
        if (titleFromIntentOrNull != null) {
            supportActionBar?.title = titleFromIntentOrNull
        }
    }

    override fun onResume() {
        super.onResume()

        // A non-null title, even an empty one, selects EVN_TABLE_VIEW here.
        if (intent.getStringExtra(INTENT_EXTRA_BILLS_TITLE) != null) {
            trackView(LegacyTrackedViews.EVN_TABLE_VIEW)
        } else {
            trackView(LegacyTrackedViews.INVOICE_TABLE_VIEW)
        }
    }

    private fun openBillPdf(billList: ArrayList<Bill>) {
        val titleFromIntentOrNull = intent.getStringExtra(INTENT_EXTRA_BILLS_TITLE)
        // The flag is true for a null or empty title; for example, a title of "X" gives false, and
        // BillPdfActivity then tracks EVN_VIEW.
        val shouldTrackInvoiceView = titleFromIntentOrNull.isNullOrEmpty()

        startActivity(Intent(this, BillPdfActivity::class.java).apply {
            // An ArrayList matches putExtra's Serializable overload.
            putExtra("bill", billList)
            putExtra(INTENT_EXTRA_TRACK_INVOICE_VIEW, shouldTrackInvoiceView)
        })

    }

    private fun showNoInternetToast() {
        talvovioToast.show(this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG)
    }

    /**
     * errMsg is a string resource id, resolved through getString.
     */
    private fun showErrorToast(errMsg: Int) {
        talvovioToast.show(this, getString(errMsg), Toast.LENGTH_LONG)
    }

    companion object {
        /**
         * BillPdfActivity reads INTENT_EXTRA_TRACK_INVOICE_VIEW through these constants, so the
         * keys must stay in sync.
         */
        const val INTENT_EXTRA_BILLS_TITLE = "intent_extra_bills_title"
        const val INTENT_EXTRA_TRACK_INVOICE_VIEW = "intent_extra_track_invoice_view"
    }

}

/*
 * Shows the help-and-service list and carries out whatever a tap on one of its entries asks for.
 * The activity fills its recycler view from the view model's urlItems and listens to
 * nextActionEvents. Each event, whether from a tap handled by the view model or from an intent
 * carrying EXTRA_SHOW_URL_ITEM, goes through handleNextAction. That method opens a page in the app
 * or externally, dials the hotline, starts WhatsApp, shows the feedback dialog or opens the legal
 * screen. The feedback dialog is built once and kept for reuse, and intent entries are handled on
 * create and again on every new intent.
 */
package de.talvovio.meincongstar.features.helpandservice.service

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import androidx.annotation.StringRes
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import de.talvovio.meincongstar.features.contracts.ContractModel
import de.talvovio.meincongstar.features.feedback.FeedbackOptionsAdapter
import de.talvovio.meincongstar.features.feedback.FeedbackType
import de.talvovio.meincongstar.features.helpandservice.LegalActivity
import de.talvovio.meincongstar.features.helpandservice.UrlItem
import de.talvovio.meincongstar.features.helpandservice.UrlItemAdapter
import de.talvovio.meincongstar.features.helpandservice.service.legacy.ServiceViewModel
import de.talvovio.meincongstar.features.helpandservice.service.legacy.ServiceViewModel.NextAction.*
import de.talvovio.meincongstar.features.helpandservice.service.legacy.ServiceViewModel.NextActionWrapper
import de.talvovio.meincongstar.features.main.ActivityWithNavigationDrawer
import de.talvovio.meincongstar.shared.database.Customer
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.ui.customviews.ActivityViewListener
import de.talvovio.meincongstar.core.ui.customviews.AnimatedRecyclerView
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialog
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialogBuilder
import de.talvovio.meincongstar.shared.util.ExternalUrls
import de.talvovio.penny.R
import java.net.URLEncoder
import javax.inject.Inject

/**
 * Hilfe und Service
 * Weiterleitung an Subscreens
 *
 */
class ServiceActivity : ActivityWithNavigationDrawer() {

    @Inject lateinit var externalUrls: ExternalUrls
    @Inject lateinit var contractModel: ContractModel

    val viewModel: ServiceViewModel by viewModels()
    private var feedbackDialog: AppDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is passed as the adapter's click listener, so taps reach onUrlItemClick
        // and come back here as next-action events.
        val adapter = UrlItemAdapter(viewModel)
        findViewById<AnimatedRecyclerView>(R.id.service_grid_view)!!.run {
            layoutManager = LinearLayoutManager(this@ServiceActivity)
            addItemDecoration(ActivityViewListener(this@ServiceActivity))
            this.adapter = adapter
        }
        viewModel.urlItems.observe(this, UrlListObserver(adapter))
        viewModel.nextActionEvents.observe(this, Observer {
            handleNextAction(it)
        })
        // Handles an entry requested by the starting intent through the same event stream as taps,
        // but without the screen tracking that taps trigger.
        handleIntentUrlItem()
    }

    companion object {
        /**
         * Key for a parcelable UrlItem; the requested entry is matched by its titleRes only.
         */
        const val EXTRA_SHOW_URL_ITEM = "EXTRA SHOW URL ITEM"
    }


    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes handleIntentUrlItem read the new extra instead of the
        // one the activity was created with.
        setIntent(intent)
        handleIntentUrlItem()
    }

    /**
     * The customer's first name, last name and e-mail fill the format arguments of urlRes in that
     * order, and a missing customer or field gives an empty string. URLEncoder turns spaces into
     * "+", so they are changed to "%20", for example "Anna Maria" becomes "Anna+Maria" and then
     * "Anna%20Maria".
     */
    private fun buildUrlWithCustomer(@StringRes urlRes: Int, customer: Customer?): String {
        return getString(urlRes,
                URLEncoder.encode(customer?.firstName.orEmpty(), Charsets.UTF_8.name()).replace("+", "%20"),
                URLEncoder.encode(customer?.lastName.orEmpty(), Charsets.UTF_8.name()).replace("+", "%20"),
                URLEncoder.encode(customer?.email.orEmpty(), Charsets.UTF_8.name()).replace("+", "%20")
        )
    }

    private fun handleFeedbackType(feedbackType: FeedbackType) {
        when (feedbackType) {
            FeedbackType.IDEA, FeedbackType.PROBLEM -> openFeedback(feedbackType)
            // Both rating choices track the tap and then open the store page, passing a fallback
            // message string.
            FeedbackType.RATING, FeedbackType.PLAYSTORE -> {
                trackEvent(LegacyTrackedEvents.TAP_RATE_IN_STORE)
                externalUrls.openPlayStore(this, getString(R.string.playstore_url), getString(R.string.feedback_google_play_not_installed))
            }
        }
    }
    private fun openFeedback(feedbackType: FeedbackType) {
        Intent().setClassName(this, "de.talvovio.meincongstar.features.feedback.FeedbackActivity").run {
            // The type is sent as its ordinal, so the receiving screen must read it against the
            // same enum order.
            putExtra("intent_extra_feedback_type", feedbackType.ordinal)
            startActivity(this)
        }
    }
    private fun dialHotline() {
        // The hotline number is formatted into the uri_tel string to build the dial URI.
        Intent(Intent.ACTION_DIAL, Uri.parse(getString(R.string.uri_tel, getString(R.string.hotline_number)))).run {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(this)
        }
    }
    private fun handleNextAction(item: NextActionWrapper) {
        when (item.nextAction) {
            START_WHATSAPP_CLIENT -> openWhatsApp()
            CALL_HOTLINE -> dialHotline()
            NAVIGATE_TO_URL -> openUrl(item)
            NAVIGATE_TO_URL_EXTERNALLY -> {
                val url = item.urlItem.urlRes
                val urlString = getString(url)
                externalUrls.openExternally(this, urlString)
            }
            SHOW_FEEDBACK -> showFeedbackDialog()
            NAVIGATE_TO_LEGAL -> startActivity(Intent(this, LegalActivity::class.java))
            else -> return //not handle here
        }
    }
    private fun openUrl(item: NextActionWrapper) {
        with(item.urlItem) {
            // An entry whose urlRes is -1 has no page, and this method then opens nothing.
            if (urlRes != -1) {
                // Only the recommendation page gets customer data in its URL; every other page
                // uses its string as it stands.
                val urlString = if (item == NextActionWrapper.RECOMMEND) {
                    buildUrlWithCustomer(urlRes, viewModel.customer)
                } else {
                    getString(urlRes)
                }
                externalUrls.openInApp(this@ServiceActivity, urlString, getString(titleRes))
            }
        }
    }
    private fun showFeedbackDialog() {
        // The dialog is built on the first request only, and later requests reuse the same
        // instance.
        if (feedbackDialog == null) {
            AppDialogBuilder(this).run {
                setTitle(resources.getString(R.string.feedback_title))
                setOnCancelListener {
                    trackEvent(LegacyTrackedEvents.TAP_CANCEL_SEND_FEEDBACK)
                }
                setCancelable(true)
                setItems(
                        FeedbackOptionsAdapter(resources.getStringArray(R.array.feedback_list_items))) { _, position ->
                    handleFeedbackType(FeedbackType.values()[position])
                }
                feedbackDialog = build()
            }
        }
        // This check keeps a dialog that is already visible from being shown a second time.
        feedbackDialog?.let { if (!it.isShowing) { it.show() } }
    }
    private fun handleIntentUrlItem() {
        intent.getParcelableExtra<UrlItem>(EXTRA_SHOW_URL_ITEM)?.let { urlItem ->
            viewModel.nextActionEvents.value = NextActionWrapper
                    .findByTitleRes(urlItem.titleRes)
        }
    }

    private fun openWhatsApp() {
        // The current contract's number fills the format argument of the WhatsApp URL.
        val uri = Uri.parse(getString(R.string.whatsapp_url, contractModel.getContract()?.contractNumber))
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    class UrlListObserver(private val adapter: UrlItemAdapter): Observer<List<UrlItem>> {

        /**
         * Each new list replaces the adapter's contents.
         */
        override fun onChanged(t: List<UrlItem>) {
            adapter.set(t)
        }
    }
    /**
     * These resource ids are the overrides that the ActivityWithNavigationDrawer base class
     * requires.
     */
    override val toolbarId = R.id.service_toolbar
    override val contentLayoutId = R.layout.service
    override val checkedMenuItemId = R.id.drawer_item_service
}

/*
 * Runs the dashboard screen. onCreate binds the dashboard and current-mix layouts to their view
 * models, starts loading telephony and SMS use, fills the message board, and sends each
 * DashboardViewModel event to a dialog, a font pass, a menu refresh or a screen launch. onResume
 * first lets the view model handle a deep link, and only when it returns false does it ask for the
 * next dialog and the win-back check. onNewIntent refreshes the consumption, balance and
 * message-board view models. The privacy and rating dialogs are kept in fields so that a second
 * request is ignored while one is already showing.
 */
package de.talvovio.meincongstar.features.main

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.lifecycle.LiveData
import de.talvovio.meincongstar.databinding.CurrentMixBinding
import de.talvovio.meincongstar.databinding.DashboardBinding
import de.talvovio.meincongstar.features.consumption.ConsumptionViewModel
import de.talvovio.meincongstar.features.consumption.data.DataConsumptionViewModel
import de.talvovio.meincongstar.features.consumption.sms.SmsConsumptionViewModel
import de.talvovio.meincongstar.features.consumption.telephony.TelephonyConsumptionViewModel
import de.talvovio.meincongstar.features.currentmix.CurrentMixViewModel
import de.talvovio.meincongstar.features.helpandservice.privacy.PrivacyActivity
import de.talvovio.meincongstar.features.messageboard.MessageBoardItemView
import de.talvovio.meincongstar.features.messageboard.MessageBoardViewModel
import de.talvovio.meincongstar.features.options.OptionsActivity
import de.talvovio.meincongstar.features.prepaidbalance.PrepaidBalanceViewModel
import de.talvovio.meincongstar.features.topup.TopUpActivity
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedViews
import de.talvovio.meincongstar.shared.ui.customviews.CustomFontProvider
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialog
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialogBuilder
import de.talvovio.meincongstar.ui.fonts.CustomFontApplier
import de.talvovio.penny.R
import javax.inject.Inject
import timber.log.Timber

class DashboardActivity : ActivityWithNavigationDrawer() {

    /**
     * Filled by injection; reading it before then throws UninitializedPropertyAccessException, so
     * applyCustomFonts must not run earlier.
     */
    @Inject
    lateinit var customFontProvider: CustomFontProvider

    /**
     * Each viewModels() delegate creates its view model lazily on first access and scopes it to
     * this activity, so the same instance survives configuration changes.
     */
    private val dataConsumptionViewModel: DataConsumptionViewModel by viewModels()
    private val smsConsumptionViewModel: SmsConsumptionViewModel by viewModels()
    private val telephonyConsumptionViewModel: TelephonyConsumptionViewModel by viewModels()
    private val messageBoardViewModel: MessageBoardViewModel by viewModels()
    private val prepaidBalanceViewModel: PrepaidBalanceViewModel by viewModels()
    private val dashboardViewModel: DashboardViewModel by viewModels()
    /**
     * Holds the most recently built dialog so the show methods can check isShowing; each new show
     * replaces it with a fresh instance.
     */
    private var privacyDialog: AppDialog? = null
    private var ratingDialog: AppDialog? = null

    /** Tells the view model the prompt was handled and dismisses the privacy dialog. */
    private fun dismissPrivacyDialog() {
        dashboardViewModel.clearPendingPrompt()
        privacyDialog?.dismiss()
    }

    /** Tracks the tap and opens the options screen. */
    private fun openOptionsFromCurrentMix() {
        trackEvent(LegacyTrackedEvents.TAP_OPTIONS_FROM_CURRENT_MIX)
        launchActivity(OptionsActivity::class.java)
    }

    /** Lets the view model handle a deep link and returns whether it did. */
    private fun hasPendingDashboardOffer(): Boolean {
        return dashboardViewModel.handleDeepLink(this)
    }

    /** Stores the offer flags and refreshes the options menu. */
    private fun applyOfferState(
        offerNewContract: Boolean,
        isOfferAlreadySeenByCustomer: Boolean
    ) {
        // invalidateOptionsMenu makes Android call onPrepareOptionsMenu again, so the menu is
        // rebuilt after both flags change.
        overviewMenuEnabled = offerNewContract
        winBackEnabled = isOfferAlreadySeenByCustomer
        invalidateOptionsMenu()
    }

    private fun showPrivacyUpdateDialog() {
        // Returns early while the dialog is already on screen, so repeated events never stack two
        // copies.
        if (privacyDialog?.isShowing == true) {
            return
        }

        val builder = AppDialogBuilder(this).apply {
            setTitle(getString(R.string.privacy_update_dialog_title))
            setMessage(getString(R.string.privacy_update_dialog_description))
            // Not cancelable, so the user must press one of the two buttons, and both clear the
            // pending prompt.
            setCancelable(false)
            setPositiveButton(getString(R.string.privacy_update_dialog_positive)) {
                dismissPrivacyDialog()
            }
            setNegativeButton(getString(R.string.privacy_update_dialog_negative)) {
                // The dialog is dismissed before the privacy screen opens, so it is not left on
                // top when the user comes back.
                dismissPrivacyDialog()
                launchActivity(PrivacyActivity::class.java)
            }
        }
        privacyDialog = builder.build()
        privacyDialog?.show()
    }

    private fun showRatingDialog() {
        if (ratingDialog?.isShowing == true) {
            return
        }

        val builder = AppDialogBuilder(this).apply {
            setTitle(getString(R.string.propose_rating_dialog_title))
            setMessage(getString(R.string.propose_rating_dialog_description))
            // Cancelable, so back or a tap outside fires the cancel listener below, which calls
            // skipStoreRating just as the neutral button does.
            setCancelable(true)
            setPositiveButton(getString(R.string.propose_rating_dialog_positive)) { dialog ->
                dashboardViewModel.openPlayStore(this@DashboardActivity)
                dialog.dismiss()
            }
            // Unlike the other buttons, this one is given the string resource id rather than a
            // resolved string.
            setNeutralButton(R.string.propose_rating_dialog_neutral) { dialog ->
                dashboardViewModel.skipStoreRating()
                dialog.dismiss()
            }
            setNegativeButton(getString(R.string.propose_rating_dialog_negative)) { dialog ->
                dashboardViewModel.cancelStoreRating()
                dialog.dismiss()
            }
            setOnCancelListener {
                dashboardViewModel.skipStoreRating()
            }
        }
        ratingDialog = builder.build()
        ratingDialog?.show()
        // Runs only after a dialog was actually built and shown, because the early return above
        // skips this line when a request is ignored.
        trackView(LegacyTrackedViews.PROPOSE_STORE_RATING_POPUP)
    }

    /** Passes this activity and the injected font provider to the font helper. */
    private fun applyCustomFonts() {
        CustomFontApplier.applyTo(this, customFontProvider)
    }

    override fun onBackPressed() {
        // Finishes this activity and the activities below it in the task that share its affinity,
        // instead of returning to an earlier screen.
        androidx.core.app.ActivityCompat.finishAffinity(this)
    }

    /**
     * Binds the dashboard views and observes the dashboard events
     *
     * @param savedInstanceState default parameter for lifecycle callback of Activity's
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.i(DashboardActivity::class.java.simpleName + " - onCreate")
        // super.onCreate runs first, and the dashboard view must already exist by then: the !!
        // throws if findViewById returns null.
        super.onCreate(savedInstanceState)

        androidx.databinding.DataBindingUtil.bind<DashboardBinding>(findViewById<View>(R.id.dashboard)!!)?.apply {
            // A lifecycle owner is needed for the LiveData used in the layout's bindings to update
            // the views.
            setLifecycleOwner(this@DashboardActivity)
            setViewModel(dashboardViewModel)
        }

        // The current-mix card is optional; when the view is missing, no binding or view model is
        // created for it.
        findViewById<View>(R.id.dashboard_current_mix)?.let {
            androidx.databinding.DataBindingUtil.bind<CurrentMixBinding>(it)?.also { binding ->
                binding.setViewModel(viewModels<CurrentMixViewModel>().value)
            }?.setLifecycleOwner(this)
        }

        // The month's use of the selected contract: minutes and SMS (the data use is its own card).
        showConsumption(telephonyConsumptionViewModel, telephonyConsumptionViewModel.usageText, R.id.dashboard_telephony_consumption)
        // The data card is not passed to showConsumption here, so loadConsumption is never called
        // on dataConsumptionViewModel; that view model is only refreshed in refreshViewModels.
        showConsumption(smsConsumptionViewModel, smsConsumptionViewModel.usageText, R.id.dashboard_sms_consumption)

        showMessageBoard()

        // Events arrive only while this activity is at least started. ShowWhatsNew only reapplies
        // fonts, and Empty opens options with tracking.
        dashboardViewModel.events.observe(this) { event ->
            when (event) {
                is DashboardViewModel.UiEvent.ShowWhatsNew -> applyCustomFonts()
                is DashboardViewModel.UiEvent.ShowSystemNotice -> showPrivacyUpdateDialog()
                is DashboardViewModel.UiEvent.ShowProposeRating -> showRatingDialog()
                is DashboardViewModel.UiEvent.OfferNewContract -> applyOfferState(
                    offerNewContract = event.offerNewContract,
                    isOfferAlreadySeenByCustomer = event.isOfferAlreadySeenByCustomer
                )
                is DashboardViewModel.UiEvent.Empty -> openOptionsFromCurrentMix()
                is DashboardViewModel.UiEvent.ChargeRequested -> launchActivity(TopUpActivity::class.java)
            }
        }
    }

    /** One item per message of the board; tapping one opens its detail. */
    private fun showMessageBoard() {
        // Without the board view, neither LiveData is observed and no messages are shown.
        val board = findViewById<LinearLayout>(R.id.dashboard_message_board) ?: return
        messageBoardViewModel.showMessageBoard.observe(this) { board.isVisible = it }
        messageBoardViewModel.messages.observe(this) { messages ->
            board.removeAllViews()
            messages.forEach { message ->
                val item = layoutInflater.inflate(R.layout.message_board_item, board, false) as MessageBoardItemView
                item.tvTitle.text = message.title
                item.tvSubTitle.text = message.subTitle
                item.message = message
                board.addView(item)
            }
        }
    }

    /** Loads the use of [viewModel] and shows [text] in the view [viewId] while there is one. */
    private fun showConsumption(viewModel: ConsumptionViewModel, text: LiveData<out CharSequence?>, viewId: Int) {
        val view = findViewById<TextView>(viewId) ?: return
        // A null value hides the view (isVisible false sets GONE), and any non-null text shows it
        // again; for example null followed by "12 min" hides the card and then shows it.
        text.observe(this) {
            view.text = it
            view.isVisible = it != null
        }
        // Loading starts after the observer is registered, but LiveData also hands a late observer
        // the latest value, so the order only affects when the text first appears.
        viewModel.loadConsumption()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // Unlike onCreate, this refresh does not touch the dashboard or current-mix view models.
        refreshViewModels()
    }

    private fun refreshViewModels() {
        dataConsumptionViewModel.refresh()
        smsConsumptionViewModel.refresh()
        telephonyConsumptionViewModel.refresh()
        prepaidBalanceViewModel.refresh()
        messageBoardViewModel.reload()
    }

    /**
     * These overrides tell the base activity which drawer item to check, which layout to inflate
     * and which toolbar to use.
     */
    override val checkedMenuItemId: Int = R.id.drawer_item_consumption
    override val contentLayoutId: Int = R.layout.dashboard
    override val toolbarId: Int = R.id.data_consumption_toolbar

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_win_back) {
            // The tap is tracked only while winBackEnabled is false, but the win-back data is
            // loaded in both cases, and the base class still gets the item.
            if(!winBackEnabled) {
                trackEvent(LegacyTrackedEvents.TAP_WINBACK_ICON)
            }
            dashboardViewModel.loadWinBackData(this)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        Timber.i("onResume")
        super.onResume()
        // A handled deep link skips both the next dialog and the win-back check for this resume.
        if (!hasPendingDashboardOffer()) {
            dashboardViewModel.showNextDialog()
            dashboardViewModel.checkWinBackOffer()
        }
    }

    /**
     * Always returns false.
     */
    fun isNavigationEnabled(): Boolean = false
}

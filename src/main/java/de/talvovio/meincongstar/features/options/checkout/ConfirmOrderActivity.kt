/*
 * Runs the screen where the user confirms an option order. Observers set up in onCreate turn view
 * model events into navigation, order tracking, dialogs and a success toast, and the layout is
 * bound to both the view model and this activity. Each onResume rebuilds one view per checkout
 * entry, each with its own CheckoutEntryViewModel, whose footnote and product information sheet
 * events open a dialog or a URL. The footnote, failure and retry dialogs all share one dialog
 * field, and the back button follows the view model's exit strategy.
 */
package de.talvovio.meincongstar.features.options.checkout

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import de.talvovio.penny.R.id as ViewIds
import de.talvovio.meincongstar.databinding.ConfirmOrderBinding
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.features.main.mars.ServicePresentation
import de.talvovio.meincongstar.features.options.ListMapper
import de.talvovio.meincongstar.features.options.OptionsActivity
import de.talvovio.meincongstar.features.options.mars.OptionGroupType
import de.talvovio.meincongstar.shared.database.Footnote
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedViews
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialog
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialogBuilder
import de.talvovio.meincongstar.shared.util.TalvovioToast
import de.talvovio.meincongstar.shared.util.DrawableUtils
import de.talvovio.meincongstar.shared.util.ExternalUrls
import de.talvovio.meincongstar.shared.util.FeedbackTextBuilder
import de.talvovio.penny.R
import rx.functions.Func1
import javax.inject.Inject

class ConfirmOrderActivity : BaseActivity() {

    /**
     * Set in onCreate; the binding also receives this activity as a layout variable, so the layout
     * can reach its public methods.
     */
    lateinit var dataBinding: ConfirmOrderBinding
    val viewModel: ConfirmOrderViewModel by viewModels()

    @Inject
    lateinit var talvovioToast: TalvovioToast

    @Inject
    lateinit var externalUrls: ExternalUrls
    /**
     * Holds the dialog built most recently; only the footnote dialog checks it before showing,
     * while the failure and retry dialogs replace it without checking.
     */
    private var dialog: AppDialog? = null

    /**
     * GO_BACK leaves the screen, STAY keeps it open and only shows a busy notice, and RELOAD
     * replaces it with the options screen.
     */
    override fun onBackPressed() {
        when (viewModel.exitStrategy) {
            ConfirmOrderViewModel.ExitStrategy.GO_BACK -> {
                super.onBackPressed()
                finish()
            }
            ConfirmOrderViewModel.ExitStrategy.STAY -> talvovioToast.showInfo(
                this,
                getString(R.string.confirm_order_sorry_busy)
            )
            ConfirmOrderViewModel.ExitStrategy.RELOAD -> navigateToOptions()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The observers are registered before the layout is inflated; each event maps to exactly
        // one reaction, and goBackEvent leads to logoutToLogin, not to a plain back step.
        viewModel.reloadEvent.observe(this, {
            navigateToOptions()
        })
        viewModel.goBackEvent.observe(this, {
            logoutToLogin()
        })
        // The emitted Boolean is passed on unchanged as the success value of the tracking event.
        viewModel.orderPending.observe(this, {
            trackOrderResult(it)
        })
        viewModel.retryEvent.observe(this, {
            showRetryDialog()
        })
        viewModel.orderFailed.observe(this, {
            showOrderFailureDialog()
        })
        viewModel.orderDone.observe(this, {
            showOrderSuccessToast()
        })

        dataBinding = DataBindingUtil.setContentView(
            this,
            R.layout.confirm_order
        )
        // Binding the lifecycle owner lets LiveData used in the layout update the views.
        dataBinding.lifecycleOwner = this
        dataBinding.viewModel = viewModel
        dataBinding.activity = this

        // The switches exist only after setContentView; a missing id makes the !! throw.
        DrawableUtils.tintSwitch(
            ContextCompat.getColor(this, R.color.talvovio_primary),
            findViewById<SwitchCompat>(ViewIds.termsSwitch)!!
        )
        DrawableUtils.tintSwitch(
            ContextCompat.getColor(this, R.color.talvovio_primary),
            findViewById<SwitchCompat>(ViewIds.withdrawalSwitch)!!
        )
    }

    /**
     * Every menu item, including the toolbar's up arrow, is treated as a back press before the
     * default handling runs.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        initToolbar(findViewById<Toolbar>(ViewIds.toolbar)!!)
        val entries = viewModel.entries
        // A null presentation falls back to CLASSIC, which selects AVAILABLE_OPTION_DETAILS as the
        // tracked view; any other presentation is tracked as the mixer order view.
        val servicePresentation = viewModel.servicePresentation ?: ServicePresentation.CLASSIC
        // Runs on every resume, so the entry list is rebuilt each time the screen returns to the
        // foreground.
        renderCheckoutEntries(entries, servicePresentation)

        val currentView = when (servicePresentation) {
            ServicePresentation.CLASSIC -> LegacyTrackedViews.AVAILABLE_OPTION_DETAILS
            else -> LegacyTrackedViews.OPTION_MIXER_ORDER_VIEW
        }

        trackView(currentView)
    }

    private fun trackOrderResult(successful: Boolean) {
        // For bookable options the tracking event depends on the group type of the first
        // checkout entry.
        when (viewModel.servicePresentation ?: ServicePresentation.CLASSIC) {
            ServicePresentation.CLASSIC -> {
                // With no entries, or in the else branch for group types not listed below, nothing
                // is tracked; non-classic presentations always send TAP_MIXER_ORDER.
                val entry = viewModel.entries.firstOrNull() ?: return
                when (entry.groupType) {
                    OptionGroupType.DATA -> trackEventWithValue(LegacyTrackedEvents.TAP_BOOKABLE_DATA_ORDER, successful)
                    OptionGroupType.TELEPHONY -> trackEventWithValue(LegacyTrackedEvents.TAP_BOOKABLE_PHONE_ORDER, successful)
                    OptionGroupType.SMS -> trackEventWithValue(LegacyTrackedEvents.TAP_BOOKABLE_MESSAGE_ORDER, successful)
                    OptionGroupType.TELEPHONY_AND_SMS -> trackEventWithValue(LegacyTrackedEvents.TAP_BOOKABLE_PHONE_AND_MESSAGE_ORDER, successful)
                    OptionGroupType.TALVOVIO_TO_TALVOVIO -> trackEventWithValue(LegacyTrackedEvents.TAP_BOOKABLE_C2C_ORDER, successful)
                    OptionGroupType.MUSIC -> trackEventWithValue(LegacyTrackedEvents.TAP_BOOKABLE_MUSIC_ORDER, successful)
                    OptionGroupType.VIDEO -> trackEventWithValue(LegacyTrackedEvents.TAP_BOOKABLE_VIDEO_ORDER, successful)
                    else -> return
                }
            }
            else -> trackEventWithValue(LegacyTrackedEvents.TAP_MIXER_ORDER, successful)
        }
    }

    private fun navigateToOptions() {
        val intent = Intent(this, OptionsActivity::class.java)
        // CLEAR_TOP removes the activities above an OptionsActivity that is already in the back
        // stack, and finish removes this screen as well.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()
    }

    private fun showFootnotesDialog(footnotes: Collection<Footnote>) {
        // Skipping while a dialog is showing stops repeated footnote events from stacking dialogs.
        if (footnotes.isEmpty() || dialog?.isShowing == true) {
            return
        }

        // run returns the result of create(), so the field holds the built dialog.
        dialog = AppDialogBuilder(this).run {
            // Destructuring takes the second component as the title and the third as the text;
            // each footnote's value goes through FeedbackTextBuilder, and the resulting lists
            // become the title and the message.
            setTitle(
                ListMapper.map(Func1<Footnote, String> { (_, title) ->
                    FeedbackTextBuilder.build(title, this@ConfirmOrderActivity).toString()
                }, footnotes)
            )
            setMessage(
                ListMapper.map(Func1<Footnote, String> { (_, _, text) ->
                    FeedbackTextBuilder.build(text, this@ConfirmOrderActivity).toString()
                }, footnotes)
            )
            setCancelable(true)
            setPositiveButton(R.string.close_footnote, null)
            create()
        }
        dialog?.show()
    }

    /**
     * The dialog cannot be cancelled, so the user has to press the positive button.
     */
    private fun showOrderFailureDialog() {
        dialog = AppDialogBuilder(this).run {
            setMessage(getString(R.string.error_dialog_message))
            setTitle(getString(R.string.error_dialog_header))
            setCancelable(false)
            setPositiveButtonText(getString(R.string.dialog_positive), object : AppDialogBuilder.DialogButtonListener {
                override fun onClicked(dialog: DialogInterface) {
                    this@ConfirmOrderActivity.dialog = null
                    // The lambda, when the view model invokes it, starts another order attempt
                    // with the retry error handler.
                    viewModel.performOrder {
                        viewModel.performOrder(viewModel.createRetryErrorHandler())
                    }
                }
            })
            create()
        }
        dialog?.show()
    }

    private fun showOrderSuccessToast() {
        talvovioToast.show(
            this,
            getString(R.string.confirm_order_success),
            Toast.LENGTH_LONG
        )
    }

    /**
     * The dialog cannot be cancelled: retry sends the order again with the retry error handler,
     * and the negative button logs the user out; both drop the stored dialog reference first.
     */
    private fun showRetryDialog() {
        dialog = AppDialogBuilder(this).run {
            setMessage(getString(R.string.error_dialog_message))
            setTitle(getString(R.string.error_dialog_header))
            setCancelable(false)
            setPositiveButton(R.string.dialog_retry, object : AppDialogBuilder.DialogButtonListener {
                override fun onClicked(dialog: DialogInterface) {
                    this@ConfirmOrderActivity.dialog = null
                    viewModel.performOrder(viewModel.createRetryErrorHandler())
                }
            })
            setNegativeButton(R.string.open_link_dialog_logout, object : AppDialogBuilder.DialogButtonListener {
                override fun onClicked(dialog: DialogInterface) {
                    this@ConfirmOrderActivity.dialog = null
                    logoutToLogin()
                }
            })
            create()
        }
        dialog?.show()
    }

    fun renderCheckoutEntries(
        checkoutEntries: List<CheckoutEntry>,
        servicePresentation: ServicePresentation
    ) {
        val entriesContainer: LinearLayout = findViewById(ViewIds.entriesContainer)!!
        // Clearing first keeps views from earlier onResume calls from piling up.
        entriesContainer.removeAllViews()
        checkoutEntries.forEach { entry ->

            val optionViewModelFactory = CheckoutEntryViewModelFactory(
                this,
                entry,
                servicePresentation,
                viewModel.checkoutData.pibLink
            )

            // The key joins the group type and option id, for example "DATA 42", or "DATA null"
            // without an available option. The activity keeps the instance, so a later render gets
            // the same view model, and two entries with equal keys share one.
            val optionViewModel = ViewModelProvider(
                this,
                optionViewModelFactory
            ).get("${entry.groupType} ${entry.availableOption?.optionId}", CheckoutEntryViewModel::class.java)

            // The retained view model may still have observers from an earlier render; removing
            // them means each event opens only one dialog or URL.
            optionViewModel.footnotesLiveData.removeObservers(this)
            optionViewModel.productInformationSheetLiveData.removeObservers(this)
            optionViewModel.footnotesLiveData.observe(this, { footnotes ->
                showFootnotesDialog(footnotes)
            })
            optionViewModel.productInformationSheetLiveData.observe(this, { url ->
                openProductInformationSheet(url)
            })
            val optionView = CheckoutEntryView(this)
            optionView.setViewModel(optionViewModel)
            entriesContainer.addView(optionView)
            // A divider follows every entry, including the last one.
            val dividerView = View(this, null, 0, R.style.Talvovio_Divider).apply {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            }
            entriesContainer.addView(dividerView)
        }
    }

    /**
     * Both legal URLs come from string resources and open through ExternalUrls.
     */
    fun openAgbUrl() {
        externalUrls.openUrl(this, getString(R.string.agb_url))
    }

    fun openWithdrawalUrl() {
        externalUrls.openUrl(this, getString(R.string.withdrawal_url))
    }

    fun openProductInformationSheet(productInformationSheetURLString: String?) {
        // A null URL does nothing; otherwise the tap is tracked before the sheet opens.
        productInformationSheetURLString?.let { url ->
            viewAndEventTracking.trackEvent(
                LegacyTrackedEvents.TAP_PIB
            )
            externalUrls.openUrl(this, url)
        }
    }
}

/*
 * Shows a contract's details screen and turns the view model's LiveData into dialogs, toasts, a
 * dialer launch and a PostIdent hand-off. onCreate binds the layout, reads an intent flag and
 * observes activationError and viewActions, sending each emission to showActivationError or
 * handleViewAction. The dialogs call back into the view model: dismissing the activation error
 * dialog resets activationError to null, and retry buttons call refresh or
 * requestLegitimationStatus. Back presses and menu items both go through finish, which clears the
 * view model's subscriptions before closing.
 */
package de.talvovio.meincongstar.features.contracts

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import de.talvovio.penny.R.id as ViewIds
import de.talvovio.meincongstar.databinding.ContractDetailsBinding
import de.talvovio.meincongstar.features.activatesim.openPostIdentApp
import de.talvovio.meincongstar.features.contracts.ContractDetailsViewModel.ActivationError
import de.talvovio.meincongstar.features.contracts.ContractDetailsViewModel.ViewAction
import de.talvovio.meincongstar.features.contracts.mars.LegitimationStatus
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialog
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialogBuilder
import de.talvovio.meincongstar.shared.util.TalvovioToast
import de.talvovio.meincongstar.shared.util.ExternalUrls
import de.talvovio.penny.R
import javax.inject.Inject

class ContractDetailsActivity : BaseActivity() {

    @Inject
    lateinit var talvovioToast: TalvovioToast

    @Inject
    lateinit var externalUrls: ExternalUrls

    val viewModel by viewModels<ContractDetailsViewModel>()

    private var retryDialog: AppDialog? = null
    private var activationErrorDialog: AppDialog? = null
    /**
     * Read from the intent in onCreate. When true, cancelling the contracts-update retry dialog
     * also closes this screen.
     */
    private var finishOnFailure: Boolean = false

    lateinit var dataBinding: ContractDetailsBinding

    companion object {
        /**
         * Intent extra key for finishOnFailure. A missing extra reads as false.
         */
        private const val ACTION_TYPE = "finish when /contracts failed ultimately"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataBinding =
            DataBindingUtil.setContentView<ContractDetailsBinding>(this, R.layout.contract_details)
        // Without a lifecycle owner, LiveData used in the layout's binding expressions would not
        // update the views.
        dataBinding.lifecycleOwner = this
        finishOnFailure = intent.getBooleanExtra(ACTION_TYPE, false)

        dataBinding.viewModel = viewModel
        dataBinding.activity = this

        // The !! throws a NullPointerException if the layout has no view with this id.
        initToolbar(findViewById<Toolbar>(ViewIds.toolbar)!!)

        viewModel.activationError.observe(this) {
            showActivationError(it)
        }

        viewModel.viewActions.observe(this) {
            handleViewAction(it)
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the hotline number filled in but does not place the call.
     * The tap is tracked before the dialer starts.
     */
    private fun dialHotline() {
        trackEvent(LegacyTrackedEvents.TAP_WINBACK_HOTLINE)
        startActivity(
            Intent(Intent.ACTION_DIAL, Uri.parse(getString(R.string.contract_activation_hotline_uri)))
                .apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
        )
    }

    private fun showActivationError(activationError: ActivationError?) {
        // Null also arrives after this dialog's own dismiss listener resets the LiveData.
        if (activationError == null) {
            // Dismiss a previously shown dialog
            activationErrorDialog?.dismiss()
        } else {
            val builder = AppDialogBuilder(this)
            // LiveData hands its latest value to each new observer. Clearing it on dismiss keeps
            // the same error from reappearing, for example when the activity is recreated.
            builder.setOnDismissListener { viewModel.activationError.setValue(null) }

            when (activationError) {
                ActivationError.NOT_AUTHORIZED -> {
                    builder.setTitle(R.string.error_dialog_header)
                    builder.setMessage(R.string.contract_activation_error_not_authorized_message)
                    builder.setPositiveButton(R.string.logout) {
                        viewModel.activateSim()
                    }
                    builder.setNegativeButton(R.string.dialog_negative, null)
                }
                ActivationError.LEGITIMATION_MISSING -> {
                    builder.setTitle(R.string.contract_activation_error_title)
                    builder.setMessage(R.string.contract_activation_error_legi_missing_message)
                    builder.setPositiveButton(
                        R.string.contract_activation_error_legi_missing_positive_button_text
                    ) {
                        dialHotline()
                    }
                    builder.setNegativeButton(R.string.dialog_negative, null)
                }
                else -> {
                    builder.setTitle(R.string.error_dialog_header)
                    builder.setMessage(R.string.contract_activation_error_other_message)
                    builder.setPositiveButton(R.string.dialog_positive, null)
                }
            }

            activationErrorDialog = builder.create()

            activationErrorDialog?.let { dialog ->
                if (!dialog.isShowing) {
                    dialog.show()
                }
            }
        }
    }

    private fun handleViewAction(viewAction: ViewAction?) {
        when (viewAction) {
            ViewAction.OPEN_POSTIDENT_APP -> {
                // The cast assumes pendingLegitimation holds a PendingLegitimation. A null or any
                // other status makes it throw.
                openPostIdentApp(
                    this,
                    viewAndEventTracking,
                    talvovioToast,
                    viewModel.pendingLegitimation.value as LegitimationStatus.PendingLegitimation
                )
            }
            ViewAction.SHOW_LEGITIMATION_CODE_COPIED -> {
                talvovioToast.show(
                    this,
                    getString(R.string.contract_details_postident_case_id_copied),
                    Toast.LENGTH_SHORT
                )
            }
            ViewAction.SHOW_CONTRACTS_UPDATE_ERROR -> {
                showRetryDialog(viewModel::refresh) {
                    // For example, if the activity was started with the extra set to true, tapping
                    // cancel closes the screen. With the extra false, the dialog just closes.
                    if (finishOnFailure) {
                        finish()
                    }
                }
            }
            ViewAction.SHOW_LEGITIMATION_STATUS_ERROR -> {
                showRetryDialog(viewModel::requestLegitimationStatus) { /*no-op*/ }
            }
            // A null action does nothing.
            null -> { /*no-op*/
            }
        }
    }

    private fun showRetryDialog(positiveAction: () -> Unit, negativeAction: () -> Unit) {
        // The retry dialog is reused only while it is still showing; otherwise it is rebuilt with
        // the retry and cancel actions passed to this call.
        retryDialog = retryDialog?.takeIf { it.isShowing } ?: run {
            // Example: the legitimation-status retry dialog is still open when a contracts-update
            // error arrives. The open dialog is kept, so its retry still calls
            // requestLegitimationStatus rather than refresh.
            val builder = AppDialogBuilder(this)
            builder.setTitle(R.string.error_dialog_header)
            builder.setMessage(R.string.error_dialog_message)
            builder.setPositiveButton(getString(R.string.dialog_retry)) {
                positiveAction.invoke()
            }
            builder.setNegativeButton(getString(R.string.dialog_negative)) {
                negativeAction.invoke()
            }
            builder.create()
        }

        retryDialog?.let { dialog ->
            if (!dialog.isShowing) {
                dialog.show()
            }
        }
    }

    override fun finish() {
        // Runs on every exit path routed through finish, so subscriptions end before the activity
        // goes away.
        viewModel.clearSubscriptions()
        super.finish()
    }

    override fun onBackPressed() {
        // Back behaves exactly like finish, so the subscription cleanup above also runs here.
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu item, including the toolbar's up button, is handled as back. Returning true
        // marks the selection as consumed.
        onBackPressed()
        return true
    }
}

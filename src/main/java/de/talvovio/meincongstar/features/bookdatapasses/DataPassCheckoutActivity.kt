/*
 * Shows the checkout screen for one data pass, binds its layout to the view model, and turns each
 * booking outcome the view model emits into a screen change or a dialog. The observer on
 * nextAction is the single place where results arrive. A success forwards the same pass to the
 * success screen. An error opens one of three dialogs. The general error dialog can start the
 * booking again, and the other dialogs lead on to the dashboard or the top-up screen.
 */
package de.talvovio.meincongstar.features.bookdatapasses

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import de.talvovio.meincongstar.databinding.DataPassCheckoutBinding
import de.talvovio.meincongstar.features.bookdatapasses.DataPassCheckoutViewModel.NextAction
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.features.main.DashboardActivity
import de.talvovio.meincongstar.features.topup.TopUpActivity
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialogBuilder
import de.talvovio.penny.R

class DataPassCheckoutActivity : BaseActivity() {

    /**
     * Created lazily on first access, which is the nextAction observer registration in onCreate,
     * so the view model's init (its checkout-viewed tracking) runs there.
     */
    val viewModel: DataPassCheckoutViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = DataBindingUtil.setContentView<DataPassCheckoutBinding>(
            this, R.layout.datapass_checkout
        )

        // Lets the layout reach this activity's methods through the binding.
        binding.activity = this

        // The observer is bound to this activity's lifecycle, so actions only reach it while the
        // activity is active.
        viewModel.nextAction.observe(this) { action ->
            when (action) {

                NextAction.SHOW_SUCCESS_MESSAGE -> {
                    val success = Intent(this, DataPassBookSuccessActivity::class.java)
                    // Uses the same key the view model reads from its SavedStateHandle, so the
                    // success screen receives the pass in the same way.
                    success.putExtra("extra data pass", viewModel.dataPass)
                    launchIntent(success)
                }

                NextAction.SHOW_INFO_MESSAGE_ALREADY_ACTIVE_DATAPASS_PRESENT -> showInfoDialog(
                    getString(R.string.datapass_checkout_datapass_present_dialog_title),
                    getString(R.string.datapass_checkout_datapass_present_dialog_message)
                )

                NextAction.SHOW_INFO_MESSAGE_AMIDST_PRODUCT_CHANGE -> showInfoDialog(
                    getString(R.string.datapass_checkout_amidst_product_change_dialog_title),
                    getString(R.string.datapass_checkout_amidst_product_change_dialog_message)
                )

                // SHOW_GENERAL_ERROR_MESSAGE has no branch of its own and lands in else, as would
                // any value added to NextAction later without a branch.
                NextAction.SHOW_INSUFFICIENT_BALANCE_ERROR_MESSAGE -> showInsufficientBalanceDialog()

                else -> showGeneralErrorDialog()
            }
        }

        // Set after the observer so layout expressions such as loading, price and bullets bind to
        // the same view model instance.
        binding.viewModel = viewModel

        val toolbar = binding.datapassCheckoutToolbar
        // titleResId is fixed by whether the pass is a speed-on pass.
        toolbar.setTitle(getString(viewModel.titleResId))

        initToolbar(toolbar)
    }

    /**
     * Not cancelable, so the user must pick Cancel or Retry. Retry calls bookDataPass again, which
     * re-tracks the start, shows loading and replaces any earlier subscription.
     */
    private fun showGeneralErrorDialog() {
        val dialog = AppDialogBuilder(this)
        dialog.setTitle(getString(R.string.error_dialog_header))
        dialog.setMessage(getString(R.string.error_dialog_message))
        dialog.setCancelable(false)
        dialog.setNegativeButton(getString(R.string.dialog_negative)) { it.dismiss() }
        dialog.setPositiveButton(getString(R.string.dialog_retry)) {
            it.dismiss()
            viewModel.bookDataPass(this)
        }
        dialog.build().show()
    }

    /**
     * Has only a positive button, which dismisses and opens the dashboard. It is used for both the
     * already-active-pass case and the product-change case.
     */
    private fun showInfoDialog(title: String, message: String) {
        val dialog = AppDialogBuilder(this)
        dialog.setTitle(title)
        dialog.setMessage(message)
        dialog.setPositiveButton(getString(R.string.dialog_positive)) {
            it.dismiss()
            launchActivity(DashboardActivity::class.java)
        }
        dialog.build().show()
    }

    /**
     * Each button first reports its choice to tracking with the current pass, then navigates:
     * Cancel goes to the dashboard and the top-up button goes to TopUpActivity.
     */
    private fun showInsufficientBalanceDialog() {
        val dialog = AppDialogBuilder(this)
        dialog.setTitle(getString(R.string.datapass_checkout_insufficient_balance_title))
        dialog.setMessage(getString(R.string.datapass_checkout_insufficient_balance_message))
        dialog.setNegativeButton(getString(R.string.dialog_negative)) {
            it.dismiss()
            viewModel.dataPassTracking.trackInsufficientBalanceDismissed(viewModel.dataPass)
            launchActivity(DashboardActivity::class.java)
        }
        dialog.setPositiveButton(getString(R.string.datapass_checkout_insufficient_balance_go_to_topup_button_title)) {
            it.dismiss()
            viewModel.dataPassTracking.trackInsufficientBalanceTopUp(viewModel.dataPass)
            launchActivity(TopUpActivity::class.java)
        }
        dialog.build().show()
    }

    override fun shouldFinishAfterLaunch() = true
}

/*
 * Shows the top-up menu inside the navigation-drawer shell and turns each NextViewAction emitted
 * by TopUpViewModel into a screen change, dialog, snackbar or finish. Layout, toolbar and checked
 * drawer item are supplied to the base class through overridden properties. onCreate then binds
 * the existing topup_view to the view model and observes nextViewAction. The retry dialog is built
 * once and kept in a field.
 */
package de.talvovio.meincongstar.features.topup

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import com.google.android.material.snackbar.Snackbar
import de.talvovio.penny.R.id as ViewIds
import de.talvovio.meincongstar.databinding.TopUpBinding
import de.talvovio.meincongstar.features.main.ActivityWithNavigationDrawer
import de.talvovio.meincongstar.features.topup.addbankaccount.TopUpAddBankAccountActivity
import de.talvovio.meincongstar.features.topup.confirm.TopUpConfirmActivity
import de.talvovio.meincongstar.features.topup.directdebit.TopUpDirectDebitActivity
import de.talvovio.meincongstar.features.topup.legacy.TopUpViewModel
import de.talvovio.meincongstar.features.topup.mars.TopUpAmountType
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialog
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialogBuilder
import de.talvovio.penny.R

class TopUpActivity : ActivityWithNavigationDrawer() {

    private val viewModel: TopUpViewModel by viewModels()

    private var errorDialog: AppDialog? = null

    override val checkedMenuItemId = R.id.drawer_item_topup

    override val contentLayoutId: Int = R.layout.topup

    override val toolbarId: Int =
        R.id.topup_toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // topup_view is looked up after super.onCreate, and the !! throws if it is absent. If bind
        // returns null, the layout gets no view model, but the observer below is still registered.
        val binding: TopUpBinding? =
            DataBindingUtil.bind(
                findViewById(R.id.topup_view)!!
            )
        binding?.setLifecycleOwner(this)
        binding?.setViewModel(viewModel)
        // With the activity as owner, actions are delivered only while it is started, and the
        // observer is removed on destroy.
        viewModel.nextViewAction.observe(this) {
            navigateTo(it)
        }
    }


    private fun navigateTo(action: TopUpViewModel.NextViewAction) {
        // Only the three Intent-building branches set this. Comfort top-up starts its own
        // activity, and the dialog, snackbar and finish branches leave it null.
        var intent: Intent? = null

        when (action) {
            TopUpViewModel.NextViewAction.NAVIGATE_TO_DIRECT_DEBIT -> {
                intent = Intent(this, TopUpDirectDebitActivity::class.java)
            }

            TopUpViewModel.NextViewAction.NAVIGATE_TO_INITIAL_TOP_UP -> {
                // The initial top-up is fixed to FIFTEEN's display value and flagged as initial,
                // under string keys the confirm screen must read with the same names.
                intent = Intent(this, TopUpConfirmActivity::class.java).apply {
                    putExtra(
                        "TopUpAmount",
                        TopUpAmountType.FIFTEEN.displayValue
                    )
                    putExtra("IntentIsInitialTopUp", true)
                }
            }

            TopUpViewModel.NextViewAction.NAVIGATE_TO_ADD_BANK_ACCOUNT -> {
                intent = Intent(this, TopUpAddBankAccountActivity::class.java)
            }

            TopUpViewModel.NextViewAction.NAVIGATE_TO_CASH_CODE -> {
                // The target is named by a string, so it is only resolved at launch; if no such
                // activity is declared, startActivity throws ActivityNotFoundException.
                intent = Intent().setClassName(this, "de.talvovio.meincongstar.features.topup.cashcode.TopUpCashCodeActivity")
            }

            TopUpViewModel.NextViewAction.NAVIGATE_TO_COMFORT_TOP_UP -> {
                navigateToComfortTopUp()
            }

            TopUpViewModel.NextViewAction.SHOW_LOAD_FAILED_RETRY_POPUP -> showLoadFailedDialog()

            TopUpViewModel.NextViewAction.SHOW_CASH_CODE_IS_UNAVAILABLE -> showCashCodeUnavailable()

            TopUpViewModel.NextViewAction.FINISH_ACTIVITY -> finish()
        }

        intent?.let { startActivity(it) }
    }

    private fun navigateToComfortTopUp() {
        trackEvent(LegacyTrackedEvents.TAP_ALPHACOMM_DETAILS)
        startActivity(Intent(this, ComfortTopUpActivity::class.java))
    }

    private fun showCashCodeUnavailable() {
        // The snackbar is anchored to topUpLayout, and the !! throws if the layout lacks that
        // view.
        Snackbar.make(findViewById<LinearLayout>(ViewIds.topUpLayout)!!, R.string.top_up_cash_code_unavailable, Snackbar.LENGTH_LONG).show()
    }

    private fun showLoadFailedDialog() {
        // Reusing the stored dialog means repeated load failures show the same instance instead of
        // stacking new ones.
        if (errorDialog == null) {
            errorDialog = AppDialogBuilder(this).apply {
                setMessage(getString(R.string.error_dialog_message))
                setTitle(getString(R.string.error_dialog_header))
                // Back or an outside tap won't close it, so the user has to pick one of the two
                // buttons.
                setCancelable(false)
                setPositiveButton(R.string.dialog_retry) {
                    // Reload can fail again and emit SHOW_LOAD_FAILED_RETRY_POPUP, which reshows
                    // this same dialog.
                    viewModel.reload()
                }
                setNegativeButton(R.string.dialog_negative, NoOpDialogButtonListener)
            }.create()
        }

        errorDialog?.show()
    }

    /**
     * A stateless singleton whose click does no work of its own, shared by every dialog that
     * passes it.
     */
    private object NoOpDialogButtonListener : AppDialogBuilder.DialogButtonListener {
        override fun onClicked(di: DialogInterface) {
            // nothing to do here
        }
    }

}

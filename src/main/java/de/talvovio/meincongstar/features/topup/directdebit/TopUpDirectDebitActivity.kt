/*
 * Lets the user pick a direct-debit top-up and forwards the choice to the confirmation screen. The
 * layout is data-bound to TopUpDirectDebitViewModel, and handleViewAction turns each
 * NextViewAction it emits into a screen start, finishing the activity, or a retry dialog. An
 * initial top-up first needs a bank account. With none in the view model, the user is sent to add
 * one; otherwise confirmation starts with the FIFTEEN amount and the initial flag set.
 */
package de.talvovio.meincongstar.features.topup.directdebit

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import de.talvovio.penny.R.id as ViewIds
import de.talvovio.meincongstar.databinding.TopUpDirectDebitBinding
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.features.topup.addbankaccount.TopUpAddBankAccountActivity
import de.talvovio.meincongstar.features.topup.confirm.TopUpConfirmActivity
import de.talvovio.meincongstar.features.topup.directdebit.legacy.TopUpDirectDebitViewModel
import de.talvovio.meincongstar.features.topup.directdebit.legacy.TopUpDirectDebitViewModel.NextViewAction.FINISH_ACTIVITY
import de.talvovio.meincongstar.features.topup.directdebit.legacy.TopUpDirectDebitViewModel.NextViewAction.SHOW_GENERIC_ERROR_DIALOG
import de.talvovio.meincongstar.features.topup.directdebit.legacy.TopUpDirectDebitViewModel.NextViewAction.START_DIRECT_DEBIT_WITH_FIFTEEN
import de.talvovio.meincongstar.features.topup.directdebit.legacy.TopUpDirectDebitViewModel.NextViewAction.START_DIRECT_DEBIT_WITH_FIFTY
import de.talvovio.meincongstar.features.topup.directdebit.legacy.TopUpDirectDebitViewModel.NextViewAction.START_DIRECT_DEBIT_WITH_THIRTY
import de.talvovio.meincongstar.features.topup.directdebit.legacy.TopUpDirectDebitViewModel.NextViewAction.START_INITIAL_TOPUP
import de.talvovio.meincongstar.features.topup.mars.TopUpAmountType
import de.talvovio.meincongstar.features.topup.mars.TopUpAmountType.FIFTEEN
import de.talvovio.meincongstar.features.topup.mars.TopUpAmountType.FIFTY
import de.talvovio.meincongstar.features.topup.mars.TopUpAmountType.THIRTY
import de.talvovio.meincongstar.shared.database.BankAccount
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialog
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialogBuilder
import de.talvovio.penny.R

class TopUpDirectDebitActivity : BaseActivity() {

	private val viewModel by viewModels<TopUpDirectDebitViewModel>()

	private lateinit var dataBinding: TopUpDirectDebitBinding

	/**
	 * Built on the first error and reused afterwards, so repeated errors show the same dialog
	 * instead of building a new one.
	 */
	private var genericErrorDialog: AppDialog? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
		toolbar?.let { initToolbar(it) }

		dataBinding = DataBindingUtil.setContentView(this, R.layout.topup_direct_debit)
		dataBinding.lifecycleOwner = this
		dataBinding.viewModel = viewModel

		// Actions from the view model are routed through handleViewAction, with this activity as
		// the target of FINISH_ACTIVITY.
		viewModel.nextViewAction.observe(this) { action: TopUpDirectDebitViewModel.NextViewAction ->
			handleViewAction(action, this)
		}
		initToolbar(dataBinding.toolbar)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		onBackPressed()
		return true
	}

	/**
	 * The activity parameter is only used to finish it, and the sole caller passes this activity.
	 */
	private fun handleViewAction(
		viewAction: TopUpDirectDebitViewModel.NextViewAction,
		activity: BaseActivity
	) {
		when (viewAction) {
			// The three amount actions differ only in the TopUpAmountType passed on; none of them
			// counts as an initial top-up.
			START_DIRECT_DEBIT_WITH_FIFTEEN -> startTopUpConfirm(FIFTEEN, false)
			START_DIRECT_DEBIT_WITH_THIRTY -> startTopUpConfirm(THIRTY, false)
			START_DIRECT_DEBIT_WITH_FIFTY -> startTopUpConfirm(FIFTY, false)
			START_INITIAL_TOPUP -> handleInitialTopUp(viewModel.bankAccount)
			FINISH_ACTIVITY -> activity.finish()
			SHOW_GENERIC_ERROR_DIALOG -> showGenericErrorDialog()
			else -> {
			}
		}
	}

	/**
	 * Starts confirmation without finishing this screen, so back from the confirmation screen
	 * returns here. The amount is sent as the type's displayValue under the TopUpAmount key, the
	 * same key TopUpConfirmActivity uses when it opens the success screen.
	 */
	private fun startTopUpConfirm(amountType: TopUpAmountType, isInitialTopUp: Boolean) {
		Intent(this, TopUpConfirmActivity::class.java)
			.run {
				putExtra(
					"TopUpAmount",
					amountType.displayValue
				)
				putExtra("IntentIsInitialTopUp", isInitialTopUp)
				startActivity(this)
			}
	}

	private fun handleInitialTopUp(bankAccount: BankAccount?) {
		// A missing bank account leads to the add-account screen, with no amount or initial flag
		// passed along; this screen stays open beneath it.
		if (bankAccount == null) {
			Intent(this, TopUpAddBankAccountActivity::class.java)
				.run {
					startActivity(this)
				}

		} else {
			// For example, with an account present, START_INITIAL_TOPUP opens confirmation with
			// FIFTEEN's displayValue and IntentIsInitialTopUp set to true.
			startTopUpConfirm(FIFTEEN, true)
		}
	}

	private fun showGenericErrorDialog() {
		if (genericErrorDialog == null) {

			val dialog = AppDialogBuilder(this).run {
				setMessage(getString(R.string.error_dialog_message))
				setTitle(getString(R.string.error_dialog_header))
				setCancelable(false)
				setPositiveButton(getString(R.string.dialog_retry)) {
					viewModel.retry()
				}
				// The negative button has no listener, so it makes no view-model call; only the
				// positive button retries, through viewModel.retry().
				setNegativeButton(getString(R.string.dialog_negative), null)
				build()
			}
			genericErrorDialog = dialog
		}
		genericErrorDialog?.show()
	}
}

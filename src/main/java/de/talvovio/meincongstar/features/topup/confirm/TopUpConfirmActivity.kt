/*
 * Drives the top-up confirmation screen. The layout is data-bound to TopUpConfirmViewModel, and
 * each NextViewAction the view model emits either opens the success screen or shows one of two
 * non-cancelable retry dialogs. While the view model's backNavigationBlocked is true, back
 * presses, including the toolbar's home button, are refused with a toast.
 */
package de.talvovio.meincongstar.features.topup.confirm

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import de.talvovio.meincongstar.databinding.TopUpConfirmBinding
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.features.topup.confirm.legacy.TopUpConfirmViewModel
import de.talvovio.meincongstar.features.topup.confirm.legacy.TopUpConfirmViewModel.NextViewAction.SHOW_RETRY_LOAD_POPUP
import de.talvovio.meincongstar.features.topup.confirm.legacy.TopUpConfirmViewModel.NextViewAction.SHOW_RETRY_TOP_UP_POPUP
import de.talvovio.meincongstar.features.topup.confirm.legacy.TopUpConfirmViewModel.NextViewAction.TOP_UP_SUCCEEDED
import de.talvovio.meincongstar.features.topup.success.TopUpSuccessActivity
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialog
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialogBuilder
import de.talvovio.meincongstar.shared.util.TalvovioToast
import de.talvovio.penny.R
import javax.inject.Inject

class TopUpConfirmActivity : BaseActivity() {

	val viewModel: TopUpConfirmViewModel by viewModels()

	/**
	 * The top-up retry dialog is built once and reused on later failures. The load retry dialog is
	 * rebuilt on every failure, and this field keeps only the latest one.
	 */
	private var retryTopUpDialog: AppDialog? = null
	private var retryLoadDialog: AppDialog? = null

	private lateinit var dataBinding: TopUpConfirmBinding

	@Inject
	lateinit var talvovioToast: TalvovioToast

	override fun onBackPressed() {
		// The !! requires backNavigationBlocked to hold a value whenever back is pressed; a null
		// value throws instead of closing the screen.
		if (viewModel.backNavigationBlocked.value!!) {
			talvovioToast.show(this, this.getString(R.string.topup_back_navigation_blocked), Toast.LENGTH_SHORT)
		} else {
			finish()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// The observer is tied to this activity, so it stops receiving actions once the activity
		// is destroyed.
		viewModel.nextViewAction.observe(this) { action: TopUpConfirmViewModel.NextViewAction ->
			handleNextViewAction(action)
		}

		dataBinding = DataBindingUtil.setContentView(this, R.layout.topup_confirm);
		dataBinding.lifecycleOwner = this
		dataBinding.viewModel = viewModel
		initToolbar(dataBinding.toolbar, viewModel.toolbarTitle)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		// Every menu item, including the toolbar's up arrow, goes through the blocking check in
		// onBackPressed and is reported as handled.
		onBackPressed()
		return true
	}

	private fun handleNextViewAction(action: TopUpConfirmViewModel.NextViewAction) {
		when (action) {
			TOP_UP_SUCCEEDED -> showSuccessScreen()
			SHOW_RETRY_TOP_UP_POPUP -> showRetryTopUpPopup()
			SHOW_RETRY_LOAD_POPUP -> showRetryLoadPopup()
			else -> {
			}
		}
	}

	private fun showSuccessScreen() {
		val intent = Intent(this, TopUpSuccessActivity::class.java)
			.putExtra("TopUpAmount", viewModel.amount)
		startActivity(intent)
		// Finishing after starting the success screen keeps this screen off the back stack, so
		// back from the success screen does not return to a completed confirmation.
		this.finish()
	}

	private fun showRetryLoadPopup() {

		val dialog = AppDialogBuilder(this).run {
			setMessage(getString(R.string.error_dialog_message))
			setTitle(getString(R.string.error_dialog_header))
			setCancelable(false)
			setPositiveButton(R.string.dialog_retry) {
				// Retrying the load passes false to loadData, whereas giving up on a failed top-up
				// passes true.
				viewModel.loadData(false)
			}
			setNegativeButton(R.string.open_link_dialog_logout) {
				logoutToLogin()
			}
			build()
		}

		retryLoadDialog = dialog
		dialog?.show()
	}

	private fun showRetryTopUpPopup() {
		if (retryTopUpDialog == null) {
			val dialog = AppDialogBuilder(this).run {
				setMessage(getString(R.string.error_dialog_message))
				setTitle(getString(R.string.error_dialog_header))
				setCancelable(false)
				setPositiveButton(getString(R.string.dialog_retry)) {
					viewModel.retryTopUp()
				}
				// Giving up reloads data, clears the back block so the screen is no longer locked,
				// and then closes it.
				setNegativeButton(getString(R.string.dialog_negative)) {
					viewModel.loadData(true)
					viewModel.backNavigationBlocked.value = false
					finish()
				}
				build()
			}
			retryTopUpDialog = dialog
		}
		retryTopUpDialog?.show()
	}

	companion object
}

/*
 * Hosts the list of bookable data passes and turns each one-off NextAction from its view model
 * into navigation or a dialog. onCreate binds the layout to the view model, subscribes to
 * nextActions and then starts the first load. The checkout action opens DataPassCheckoutActivity
 * with the chosen pass. Both dialogs either return to the dashboard or, for the general error,
 * retry the load.
 */
package de.talvovio.meincongstar.features.bookdatapasses

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import de.talvovio.meincongstar.databinding.ChooseFromAvailableDatapassesBinding
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.features.main.DashboardActivity
import de.talvovio.meincongstar.shared.database.DataPass
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialogBuilder
import de.talvovio.penny.R

/**
 * This class shows a list of data passes the user can book
 * and allows to proceed with order for the selected item.
 */
class ChooseFromAvailableDataPassesActivity : BaseActivity() {

    /**
     * Created lazily through the activity's ViewModelProvider, so the same instance survives
     * configuration changes.
     */
    val viewModel: ChooseFromAvailableDataPassesViewModel by viewModels()

    override fun shouldFinishAfterLaunch() = false

    private fun openCheckout(dataPass: DataPass) {
        val intent = Intent(this, DataPassCheckoutActivity::class.java)
        // The extra must be Parcelable or Serializable for this putExtra overload;
        // DataPassBookSuccessViewModel reads a pass under the same key string.
        intent.putExtra("extra data pass", dataPass)
        launchIntent(intent)
    }

    private fun showBookingNotPossibleDialog() {
        val dialogBuilder = AppDialogBuilder(this)
        dialogBuilder.setTitle(getString(R.string.datapass_booking_not_possible_dialog_title))
        dialogBuilder.setMessage(getString(R.string.datapass_booking_not_possible_dialog_message))
        // Its only button dismisses the dialog and leaves for the dashboard, because an empty list
        // gives nothing to retry.
        dialogBuilder.setPositiveButton(getString(R.string.dialog_positive),
            AppDialogBuilder.DialogButtonListener { dialogInterface ->
                dialogInterface.dismiss()
                launchActivity(DashboardActivity::class.java)
            })
        dialogBuilder.build().show()
    }

    private fun showErrorDialog() {
        val dialogBuilder = AppDialogBuilder(this)
        dialogBuilder.setTitle(getString(R.string.error_dialog_header))
        dialogBuilder.setMessage(getString(R.string.error_dialog_message))
        // Not cancelable, so the user must pick either the dashboard or a retry.
        dialogBuilder.setCancelable(false)
        dialogBuilder.setNegativeButton(getString(R.string.dialog_negative),
            AppDialogBuilder.DialogButtonListener { dialogInterface ->
                dialogInterface.dismiss()
                launchActivity(DashboardActivity::class.java)
            })
        dialogBuilder.setPositiveButton(getString(R.string.dialog_retry),
            AppDialogBuilder.DialogButtonListener { dialogInterface ->
                dialogInterface.dismiss()
                // Retry goes back through loadDataPasses, which clears the list and shows loading
                // again.
                viewModel.loadDataPasses()
            })
        dialogBuilder.build().show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding: ChooseFromAvailableDatapassesBinding =
            DataBindingUtil.setContentView(this, R.layout.choose_from_available_datapasses)

        binding.lifecycleOwner = this
        binding.viewModel = viewModel
        viewModel.nextActions.observe(this) { nextAction ->
            when (nextAction.type) {
                ChooseFromAvailableDataPassesViewModel.NextActionType.NAVIGATE_TO_CHECKOUT -> {
                    // An action of this type that carries no pass does nothing.
                    nextAction.dataPass?.let { openCheckout(it) }
                }

                ChooseFromAvailableDataPassesViewModel.NextActionType.SHOW_BOOKING_NOT_POSSIBLE_MESSAGE -> {
                    showBookingNotPossibleDialog()
                }

                ChooseFromAvailableDataPassesViewModel.NextActionType.SHOW_GENERAL_ERROR_MESSAGE -> {
                    showErrorDialog()
                }
            }
        }
        // Runs on every onCreate, including after a rotation, so the list is fetched again even
        // though the view model is kept.
        viewModel.loadDataPasses()
        initToolbar(binding.toolbar)
    }
}

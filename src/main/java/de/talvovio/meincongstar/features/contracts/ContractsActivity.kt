/*
 * Shows the user's contract list through ContractsViewModel, starting the load on creation and
 * turning the view model's navigation events into screen changes: back to the dashboard, opening a
 * contract's details above a fresh contracts list, finishing, or showing and closing error
 * dialogs. The error dialog is built once and reused, while the retry dialog is rebuilt for each
 * contract id. Neither dialog can be cancelled, so the user must press one of its buttons. The
 * toolbar's home item acts as back, and the logout item logs the user out.
 */
package de.talvovio.meincongstar.features.contracts

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.core.app.TaskStackBuilder
import androidx.databinding.DataBindingUtil
import de.talvovio.meincongstar.databinding.ContractsBinding
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.features.main.DashboardActivity
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialog
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialogBuilder
import de.talvovio.meincongstar.shared.util.IntentHelper
import de.talvovio.penny.R

/**
 * Manages the view showing the list of contracts the current user has.
 */
class ContractsActivity : BaseActivity() {

    companion object {
        /**
         * The toolbar's home (up) item id, handled like the back key.
         */
        private const val MENU_BACK_KEY_PRESSED = android.R.id.home
    }

    private lateinit var dataBinding: ContractsBinding
    private val viewModel: ContractsViewModel by viewModels()

    private var errorDialog: AppDialog? = null
    private var retryDialog: AppDialog? = null

    override fun onBackPressed() {
        // Back only finishes this screen.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dataBinding = DataBindingUtil.setContentView(this, R.layout.contracts)

        // Without a lifecycle owner, LiveData used in the layout bindings would not update the
        // views.
        dataBinding.setLifecycleOwner(this)

        dataBinding.toolbar.setTitle(R.string.contracts_title)
        setSupportActionBar(dataBinding.toolbar)
        dataBinding.contractsScrollview.isNestedScrollingEnabled = false
        viewModel.loadContracts()

        dataBinding.setViewModel(viewModel)
        // ShowContractOverviewEvent opens the retry dialog for that contract rather than
        // navigating; ShowContractsEvent closes any open dialog.
        viewModel.navigationEvents.observe(this, { event ->
            when (event) {
                is ContractsViewModel.ContractsViewModelEvent.NoContractSelectedEvent -> returnToDashboard()
                is ContractsViewModel.ContractsViewModelEvent.ShowContractOverviewEvent -> showRetryDialog(
                    event.contractId
                )
                is ContractsViewModel.ContractsViewModelEvent.ShowContractEvent -> openContractDetailsScreen(
                    event.contractId
                )
                is ContractsViewModel.ContractsViewModelEvent.NoContractsEvent -> finish()
                is ContractsViewModel.ContractsViewModelEvent.ShowContractsEvent -> dismissDialogs()
                is ContractsViewModel.ContractsViewModelEvent.LoadErrorEvent -> showErrorDialog()
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.logout, menu)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            item.itemId == MENU_BACK_KEY_PRESSED -> onBackPressed()
            item.itemId == R.id.logout -> logoutToLogin()
        }
        // Every item, including unknown ones, is reported as handled.
        return true
    }

    private fun returnToDashboard() {
        // The starting intent is copied so its extras reach the dashboard; with
        // FLAG_ACTIVITY_CLEAR_TOP, a dashboard already in the task comes forward and the
        // activities above it are closed.
        val intent = IntentHelper.copyIntent(intent)
        intent.setClass(baseContext, DashboardActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()
    }

    private fun openContractDetailsScreen(contractId: String) {
        val contractDetailsActivityIntent = Intent(this, ContractDetailsActivity::class.java)
            .apply {
                // Same key that ContractDetailsViewModel reads from its saved state.
                putExtra("contract id", contractId)
            }
        // startActivities replaces the current task with this stack, so back from the details
        // screen returns to a new contracts list.
        TaskStackBuilder.create(this)
            .addNextIntent(Intent(baseContext, ContractsActivity::class.java))
            .addNextIntent(contractDetailsActivityIntent)
            .startActivities()
    }

    private fun showErrorDialog() {
        // Built lazily once; later load errors reuse it and only show it when it is not already
        // visible, so dialogs never stack.
        if (errorDialog == null) {
            errorDialog = AppDialogBuilder(this)
                .setMessage(getString(R.string.error_dialog_message))
                .setTitle(getString(R.string.error_dialog_header))
                .setCancelable(false)
                .setPositiveButton(
                    getString(R.string.dialog_retry)
                ) { onRetryClicked(it) }
                .setNegativeButton(getString(R.string.dialog_negative)) { dialog -> dismissAndFinish(dialog) }
                .create()
        }
        errorDialog?.let {
            if (!it.isShowing) {
                it.show()
            }
        }
    }

    private fun showRetryDialog(contractId: String) {
        // An earlier retry dialog is closed before a new one is built for this contract id.
        retryDialog?.dismiss()
        retryDialog = AppDialogBuilder(this)
            .setMessage(getString(R.string.error_dialog_message))
            .setTitle(getString(R.string.error_dialog_header))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.dialog_retry)) { dialog ->
                dialog.dismiss()
                viewModel.chooseContractAndNavigateToOverview(contractId)
            }
            .setNegativeButton(getString(R.string.dialog_negative)) { viewModel.refreshContracts() }
            .create()
        retryDialog?.show()
    }

    private fun onRetryClicked(dialog: DialogInterface) {
        dialog.dismiss()
        viewModel.refreshContracts()
    }

    private fun dismissAndFinish(dialog: DialogInterface) {
        dialog.dismiss()
        finish()
    }

    private fun dismissDialogs() {
        // Either dialog may never have been created; the ?. calls skip a null one.
        retryDialog?.dismiss()
        errorDialog?.dismiss()
    }
}

/*
 * Hosts the SIM-activation step where the user picks a username and password, binding the layout
 * two-way to CreateLoginViewModel. The ViewModel validates the input and posts NextAction
 * messages. This screen observes them and either opens AddSimCardConfirmActivity with the customer
 * data and product info, or shows a retry dialog. Retry sends control back into the ViewModel's
 * onContinueClicked, while back or any menu item simply finishes the screen.
 */
package de.talvovio.meincongstar.features.activatesim.createlogin

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import de.talvovio.meincongstar.databinding.CreateLoginBinding
import de.talvovio.meincongstar.features.activatesim.confirm.AddSimCardConfirmActivity
import de.talvovio.meincongstar.features.activatesim.createlogin.CreateLoginViewModel.NextActionType.NAVIGATE_TO_CONFIRM_PAGE
import de.talvovio.meincongstar.features.activatesim.createlogin.CreateLoginViewModel.NextActionType.SHOW_GENERAL_ERROR
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialog
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialogBuilder
import de.talvovio.penny.R

/**
 * Asks the user to connect his username and password for the ongoing SIM activation
 */
class CreateLoginActivity : BaseActivity() {

    val viewModel: CreateLoginViewModel by viewModels()

    override fun requiresLogin() = false

    private lateinit var dataBinding: CreateLoginBinding

    private var errorDialog: AppDialog? = null

    /**
     * Finishing here ends the step with no further navigation, and the toolbar handler routes
     * every menu item through this method.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This must run before initToolbar, which takes its toolbar from this binding.
        dataBinding = DataBindingUtil.setContentView(this, R.layout.create_login)

        /* Connect the viewmodel with the layout to enable 2 way bindings*/
        dataBinding.viewModel = viewModel
        // Without a lifecycle owner, the LiveData fields used in the layout would not update the
        // views.
        dataBinding.lifecycleOwner = this

        initToolbar(dataBinding.toolbar)

        // Every posted action is routed through handleNextAction.
        viewModel.nextActions.observe(this, Observer { nextAction ->
            handleNextAction(nextAction)
        })
    }

    /**
     * Every menu item, including the toolbar's up arrow, is consumed and treated as a back action.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()

        return true
    }

    /**
     * Handle the activity specific requests
     */
    private fun handleNextAction(nextAction: CreateLoginViewModel.NextAction) {
        when (nextAction.type) {
            NAVIGATE_TO_CONFIRM_PAGE -> navigateToConfirm(nextAction)
            SHOW_GENERAL_ERROR -> showGeneralError()
        }
    }

    /**
     * Navigate to confirm page with the required information
     */
    private fun navigateToConfirm(nextAction: CreateLoginViewModel.NextAction) {
        val intent = Intent(this, AddSimCardConfirmActivity::class.java)
        // These are the same keys that CreateLoginViewModel reads from its saved state.
        intent.putExtra("extra create customer data", nextAction.customerData)
        intent.putExtra("EXTRA_PRODUCT_INFO", nextAction.productInfo)
        startActivity(intent)
    }

    /**
     * Show a general error if something went horribly wrong
     */
    private fun showGeneralError() {
        // The dialog is built only once, so repeated errors reuse the same instance.
        if (errorDialog == null) {
            val builder = AppDialogBuilder(this)
            with(builder) {
                setMessage(getString(R.string.error_dialog_message))
                setTitle(getString(R.string.error_dialog_header))
                setCancelable(false)
                setPositiveButton(
                    getString(R.string.dialog_retry),
                    object : AppDialogBuilder.DialogButtonListener {
                        override fun onClicked(di: DialogInterface) {
                            // Retry runs validation and the backend request again, using the
                            // current field values.
                            viewModel.onContinueClicked()
                        }
                    }
                )
                setNegativeButton(getString(R.string.dialog_negative), null)
            }

            errorDialog = builder.build()
        }
        errorDialog?.show()
    }

    companion object
}

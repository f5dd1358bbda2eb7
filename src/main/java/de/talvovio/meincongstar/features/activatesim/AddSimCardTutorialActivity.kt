/*
 * Shows the SIM activation tutorial screen, which needs no login, and binds it to
 * AddSimCardTutorialViewModel. It turns the view model's one-shot NextStepEvent values into
 * navigation. The observer is registered in onCreate before the layout is bound. Each event either
 * starts the confirm or create-customer screen, forwarding the MSISDN, PUK and product info extras
 * this activity was started with, or shows a dialog asking the user to log in. The dialog's two
 * buttons report the user's choice back to the view model for tracking.
 */
package de.talvovio.meincongstar.features.activatesim

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import de.talvovio.meincongstar.databinding.AddSimCardTutorialBinding
import de.talvovio.meincongstar.features.activatesim.confirm.AddSimCardConfirmActivity
import de.talvovio.meincongstar.features.activatesim.createcustomer.CreateCustomerActivity
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.features.main.mars.MSISDN
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialog
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialogBuilder
import de.talvovio.penny.R

class AddSimCardTutorialActivity : BaseActivity() {
    private val viewModel: AddSimCardTutorialViewModel by viewModels()
    lateinit var dataBinding: AddSimCardTutorialBinding
    private var alertDialog: AppDialog? = null

    override fun requiresLogin() = false

    /**
     * Back only finishes this activity and starts nothing else; onOptionsItemSelected also routes
     * here.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.nextStepEvents.observe(this, Observer(::dispatchNextStep))
        dataBinding = DataBindingUtil.setContentView(this, R.layout.add_sim_card_tutorial)
        dataBinding.viewModel = viewModel
        initToolbar(findViewById<Toolbar>(R.id.toolbar)!!)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu item, including the toolbar's up arrow, is handled as back and reported as
        // consumed.
        onBackPressed()
        return true
    }

    private fun dispatchNextStep(nextStep: AddSimCardTutorialViewModel.NextStepEvent) {
        when (nextStep) {
            AddSimCardTutorialViewModel.NextStepEvent.NAVIGATE_TO_CREATE_CUSTOMER -> navigateToCreateCustomer()
            AddSimCardTutorialViewModel.NextStepEvent.NAVIGATE_TO_CONFIRM -> navigateToConfirm()
            AddSimCardTutorialViewModel.NextStepEvent.NAVIGATE_TO_LOGIN -> showLoginRequiredDialog()
        }
    }

    private fun navigateToConfirm() {
        val confirmIntent = Intent(this, AddSimCardConfirmActivity::class.java).apply {
            // The MSISDN and product info extras are asserted non-null, so starting this screen
            // without them makes this navigation throw a NullPointerException; the PUK is
            // forwarded as is, even when absent.
            putExtra("EXTRA_ADD_POS_MSISDN", intent.getParcelableExtra<MSISDN>("EXTRA_ADD_POS_MSISDN")!!)
            putExtra("EXTRA_ADD_POS_PUK", intent.getStringExtra("EXTRA_ADD_POS_PUK"))
            putExtra("EXTRA_PRODUCT_INFO", intent.getParcelableExtra<Parcelable>("EXTRA_PRODUCT_INFO")!!)
        }
        startActivity(confirmIntent)
    }

    private fun navigateToCreateCustomer() {
        val customerIntent = Intent(this, CreateCustomerActivity::class.java).apply {
            putExtra("EXTRA_ADD_POS_MSISDN", intent.getParcelableExtra<MSISDN>("EXTRA_ADD_POS_MSISDN")!!)
            putExtra("EXTRA_ADD_POS_PUK", intent.getStringExtra("EXTRA_ADD_POS_PUK"))
            // Only the create-customer path also forwards the product id extra.
            putExtra("EXTRA_ADD_POS_PRODUCT_ID", intent.getStringExtra("EXTRA_ADD_POS_PRODUCT_ID"))
            putExtra("EXTRA_PRODUCT_INFO", intent.getParcelableExtra<Parcelable>("EXTRA_PRODUCT_INFO")!!)
        }
        startActivity(customerIntent)
    }

    private fun showLoginRequiredDialog() {
        // The dialog is built once and reused, so repeated login events show the same instance
        // instead of stacking new ones.
        if (alertDialog == null) {
            val alertDialogBuilder = AppDialogBuilder(this)
            alertDialogBuilder.setTitle(getString(R.string.add_sim_card_msisdn_doesnt_match_customer_error_title))
            alertDialogBuilder.setMessage(getString(R.string.add_sim_card_msisdn_doesnt_match_customer_error_message))
            // Not cancelable, so the dialog closes only through one of its two buttons, each of
            // which sends its own tracking event.
            alertDialogBuilder.setCancelable(false)
            alertDialogBuilder.setPositiveButton(getString(R.string.add_sim_card_msisdn_doesnt_match_customer_error_positive_btn)) {
                // Tracking runs first; logoutToLogin, inherited from BaseActivity, then leaves
                // this screen for the login.
                viewModel.onLoginClicked()
                logoutToLogin()
            }
            alertDialogBuilder.setNegativeButton(getString(R.string.dialog_negative)) {
                viewModel.onCancelLogin()
            }
            alertDialog = alertDialogBuilder.create()
        }
        alertDialog?.show()
    }
}

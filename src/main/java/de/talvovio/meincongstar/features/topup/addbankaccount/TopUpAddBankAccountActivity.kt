/*
 * Activity for entering a new bank account. onCreate binds the layout to an activity-scoped
 * ViewModel, restricts the IBAN field with GermanIbanRule filters, and then observes the
 * ViewModel's nextViewAction stream. handleNextAction turns each emitted action into one of four
 * reactions: an error dialog, an account-holder help dialog, an in-app web form, or the confirm
 * screen. Both dialogs are built on first use and reused after that, so repeated actions show the
 * same instance.
 */
package de.talvovio.meincongstar.features.topup.addbankaccount

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import de.talvovio.penny.R.id as ViewIds
import de.talvovio.meincongstar.databinding.TopUpAddBankAccountBinding
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.features.topup.addbankaccount.legacy.TopUpAddBankAccountViewModel
import de.talvovio.meincongstar.features.topup.addbankaccount.legacy.TopUpAddBankAccountViewModel.NextViewAction
import de.talvovio.meincongstar.features.topup.confirm.TopUpConfirmActivity
import de.talvovio.meincongstar.features.topup.mars.TopUpAmountType
import de.talvovio.meincongstar.shared.database.BankAccount
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialog
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialogBuilder
import de.talvovio.meincongstar.shared.ui.validation.GermanIbanRule
import de.talvovio.meincongstar.shared.util.ExternalUrls
import de.talvovio.penny.R
import javax.inject.Inject

/**
 * Provides the possibility to create a new [BankAccount]
 */
class TopUpAddBankAccountActivity : BaseActivity() {
    /**
     * Used only by navigateToWebForm; reading it before injection would throw
     * UninitializedPropertyAccessException.
     */
    @Inject lateinit var externalUrls: ExternalUrls

    /**
     * The viewModels delegate scopes the ViewModel to this activity, so it survives configuration
     * changes along with its pending state.
     */
    val viewModel: TopUpAddBankAccountViewModel by viewModels()
    lateinit var dataBinding: TopUpAddBankAccountBinding

    /**
     * Both stay null until their show method runs for the first time, then keep the built dialog
     * for reuse.
     */
    private var accountHolderDialog: AppDialog? = null
    private var errorDialog: AppDialog? = null

    /**
     * Actions not listed here fall through to the else branch and are ignored.
     */
    private fun handleNextAction(action: NextViewAction){
        when(action){
            NextViewAction.SHOW_ERROR -> showErrorDialog()
            NextViewAction.SHOW_ACCOUNT_HOLDER_INFO_POPUP -> showAccountHolderInfoPopup()
            NextViewAction.NAVIGATE_TO_WEB_FORM -> navigateToWebForm()
            // The account is read from the ViewModel at the moment of navigation, not when the
            // action was emitted.
            NextViewAction.NAVIGATE_TO_CONFIRM -> navigateToConfirm(viewModel.bankAccount())
            else -> Unit
        }
    }

    private fun navigateToConfirm(bankAccount: BankAccount) {
        val intent = Intent(this, TopUpConfirmActivity::class.java)
        // The extra keys are literal strings, so the receiving activity must use exactly these
        // spellings. The amount is always FIFTEEN's display value, and the flow is always marked
        // as an initial top-up.
        intent.putExtra("TopUpAmount", TopUpAmountType.FIFTEEN.displayValue)
        intent.putExtra("IntentIsInitialTopUp", true)
        intent.putExtra("IntentNewBankAccount", bankAccount)
        startActivity(intent)
    }

    private fun navigateToWebForm(){
        val url = getString(R.string.use_foreign_iban_url)
        val title = getString(R.string.bank_account_use_foreign_iban_title)
        externalUrls.openInApp(this, url, title)
    }

    private fun showAccountHolderInfoPopup() {
        // Building happens only once, so the title and message strings are resolved on the first
        // call only.
        if (accountHolderDialog == null) {
            val ad = AppDialogBuilder(this)
                    .setTitle(getString(R.string.bank_account_account_holder_popup_title))
                    .setMessage(getString(R.string.bank_account_account_holder_message))
                    .setIcon(ContextCompat.getDrawable(this, R.drawable.ic_help))
                    .setPositiveButton(getString(R.string.bank_account_account_holder_popup_ok), null)
            accountHolderDialog = ad.build()
        }

        accountHolderDialog?.show()
    }

    fun showErrorDialog() {
        if (errorDialog == null) {
            val ad = AppDialogBuilder(this)
                    .setMessage(getString(R.string.error_dialog_message))
                    .setTitle(getString(R.string.error_dialog_header))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.dialog_positive), null)
            errorDialog = ad.build()
        }

        errorDialog?.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Sets the content view and returns the generated binding in one step.
        dataBinding = DataBindingUtil.setContentView(this, R.layout.top_up_add_bank_account)
        // Without a lifecycle owner, LiveData bound in the layout would not push updates to the
        // views.
        dataBinding.lifecycleOwner = this

        // Assigning the array replaces any input filters set on the field in the layout.
        dataBinding.topUpAddBankAccountIbanEditText.filters = GermanIbanRule.filters
        dataBinding.viewModel = viewModel

        // The !! throws if the layout lacks this toolbar id.
        initToolbar(findViewById<Toolbar>(ViewIds.TopUpAddBankAccount_topUpAddBankAccountToolbar)!!)

        // The observer is tied to this activity's lifecycle, so actions are delivered only while
        // it is at least started and stop after it is destroyed.
        viewModel.nextViewAction().observe(this, Observer(::handleNextAction))
    }

    /**
     * Every menu item, including the toolbar's up arrow, is handled as back, and returning true
     * marks it consumed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()

        return true
    }
}

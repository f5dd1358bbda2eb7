package de.talvovio.meincongstar.features.activatesim

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import de.talvovio.meincongstar.databinding.AddSimCardBinding
import de.talvovio.meincongstar.features.activatesim.AddSimCardViewModel.NextStepEvent
import de.talvovio.meincongstar.features.activatesim.AddSimCardViewModel.NextStepType
import de.talvovio.meincongstar.features.contracts.ContractDetailsActivity
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialog
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialogBuilder
import de.talvovio.penny.R
import javax.inject.Inject

/**
 * The first step of activating a new SIM card: its number and PUK are checked, then the card
 * goes on as the backend says, to the choice of taking an old number along (a card bought in a
 * shop), to the contract it belongs to, or to the login of the customer it belongs to.
 */
class AddSimCardActivity : BaseActivity() {

    private val viewModel: AddSimCardViewModel by viewModels()
    @Inject
    lateinit var activateSimModel: ActivateSimModel
    lateinit var dataBinding: AddSimCardBinding
    private var loginDialog: AppDialog? = null
    private var errorDialog: AppDialog? = null

    /**
     * A new customer activates the first card before having a login.
     */
    override fun requiresLogin() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataBinding = DataBindingUtil.setContentView(this, R.layout.add_sim_card)
        dataBinding.lifecycleOwner = this
        viewModel.activateSimModel = activateSimModel
        dataBinding.viewModel = viewModel
        initToolbar(dataBinding.addSimToolbar)

        viewModel.getNextStep().observe(this, ::handleNextStep)
    }

    private fun handleNextStep(nextStep: NextStepEvent) {
        when (nextStep.type) {
            NextStepType.PROCEED_TO_ADD_POS_SIM_CARD -> navigateToAddPosSimCard(nextStep.productInfo!!)
            NextStepType.PROCEED_TO_CONTRACT_DETAILS -> navigateToContractDetails()
            NextStepType.PROCEED_TO_LOGIN -> showLoginRequiredDialog()
            NextStepType.SHOW_GENERIC_ERROR -> showGenericError()
            // This screen offers no card scanner, so nothing asks for a scan here.
            NextStepType.SCAN_SIM_ACTIVATION_CARD -> Unit
        }
    }

    private fun navigateToAddPosSimCard(productInfo: POSCardProductInfo) {
        val intent = Intent(this, AddPosSimCardActivity::class.java).apply {
            putExtra("EXTRA_ADD_POS_MSISDN", viewModel.getMsisdn().value)
            putExtra("EXTRA_ADD_POS_PUK", viewModel.getPuk().value)
            putExtra("EXTRA_ADD_POS_PRODUCT_ID", viewModel.getProductId())
            putExtra("EXTRA_ADD_POS_FORWARD_TO_WEB_WITH_MNP_URL", viewModel.getForwardUrl())
            putExtra("EXTRA_PRODUCT_INFO", productInfo)
        }
        startActivity(intent)
    }

    private fun navigateToContractDetails() {
        val intent = Intent(this, ContractDetailsActivity::class.java).apply {
            putExtra("contract id", viewModel.getContractId())
            // The new contract is loaded again, and a failed load closes the details.
            putExtra("trigger update", true)
            putExtra("finish when /contracts failed ultimately", true)
        }
        startActivity(intent)
    }

    /**
     * The card belongs to another customer (or to one who is not logged in): after the login,
     * with the card's number offered as the login name, the card can be activated.
     */
    private fun showLoginRequiredDialog() {
        if (loginDialog == null) {
            loginDialog = AppDialogBuilder(this)
                .setTitle(getString(R.string.add_sim_card_msisdn_doesnt_match_customer_error_title))
                .setMessage(getString(R.string.add_sim_card_msisdn_doesnt_match_customer_error_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.add_sim_card_msisdn_doesnt_match_customer_error_positive_btn)) {
                    viewModel.persistMsisdn()
                    logoutToLogin()
                }
                .setNegativeButton(getString(R.string.dialog_negative), null)
                .build()
        }
        loginDialog?.show()
    }

    private fun showGenericError() {
        if (errorDialog == null) {
            errorDialog = AppDialogBuilder(this)
                .setTitle(getString(R.string.error_dialog_header))
                .setMessage(getString(R.string.error_dialog_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.dialog_retry)) { viewModel.validateAndActivate() }
                .setNegativeButton(getString(R.string.dialog_negative), null)
                .build()
        }
        errorDialog?.show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}

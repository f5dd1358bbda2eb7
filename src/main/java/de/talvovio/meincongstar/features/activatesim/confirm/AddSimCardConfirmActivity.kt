/*
 * Shows the confirmation step of adding a SIM card, with its fields bound to
 * AddSimCardConfirmViewModel through data binding. The activity observes the view model's
 * navigation events and turns each one into a dialog, an external link or a new screen. Two legal
 * switches feed their checked state back into the view model. The view model's validation
 * controller is given resolvers so each switch key maps to its on-screen view. The error and
 * load-failure dialogs are built on first use and reused after that.
 */
package de.talvovio.meincongstar.features.activatesim.confirm

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.mobsandgeeks.saripaar.ViewResolver
import de.talvovio.meincongstar.databinding.ActivityCreateCustomerConfirmBinding
import de.talvovio.meincongstar.features.activatesim.confirm.AddSimCardConfirmViewModel.NextActionType
import de.talvovio.meincongstar.features.activatesim.startlegitimation.OrderAndLegitimationInfo
import de.talvovio.meincongstar.features.activatesim.startlegitimation.StartLegitimationActivity
import de.talvovio.meincongstar.features.contracts.ContractsActivity
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.features.main.DashboardActivity
import de.talvovio.meincongstar.shared.database.Footnote
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedViews
import de.talvovio.meincongstar.shared.ui.customviews.AcceptLegalView
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialog
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialogBuilder
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialogBuilder.DialogButtonListener
import de.talvovio.meincongstar.shared.ui.dialogs.FullscreenDialog
import de.talvovio.meincongstar.shared.util.ExternalUrls
import de.talvovio.meincongstar.shared.util.FootnoteFormatter
import de.talvovio.penny.R
import javax.inject.Inject

class AddSimCardConfirmActivity : BaseActivity() {

    @Inject
    lateinit var externalUrls: ExternalUrls

    private val viewModel: AddSimCardConfirmViewModel by viewModels()
    private lateinit var dataBinding: ActivityCreateCustomerConfirmBinding
    private var dialog: AppDialog? = null
    private var loadContractFailedDialog: AppDialog? = null

    override fun requiresLogin(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Setting the lifecycle owner lets the layout's bindings follow this activity's lifecycle
        // when they observe the view model.
        dataBinding = DataBindingUtil.setContentView(this, R.layout.create_customer_confirm)
        dataBinding.viewModel = viewModel
        dataBinding.lifecycleOwner = this

        initToolbar(findViewById(R.id.toolbar)!!)

        // Must run after setContentView, because every lookup in it uses findViewById and the !!
        // calls throw if a view is missing.
        bindViewResolvers()

        // The observer is tied to this activity's lifecycle, so events are handled only while it
        // is active.
        viewModel.navigationEvents.observe(this, { handleNextAction(it) })
    }

    private fun handleNextAction(nextAction: AddSimCardConfirmViewModel.NextAction) {
        when (nextAction.nextActionType) {
            AddSimCardConfirmViewModel.NextActionType.SHOW_GENERAL_ERROR -> showGeneralErrorDialog()
            NextActionType.NAVIGATE_TO_CONTRACTS -> navigateToContracts()
            // If the event carries no legitimation info, nothing happens.
            NextActionType.NAVIGATE_TO_START_LEGITIMATION -> {
                nextAction.legitimationInfo?.also {
                    navigateToStartLegitimation(it)
                }
            }
            // Throws if the product has no footnotes, and showFootnotes also fails on an empty
            // list because it calls first().
            NextActionType.SHOW_FOOTNOTES -> showFootnotes(viewModel.productInfo.footnotes!!)
            NextActionType.OPEN_PIB_LINK -> {
                openPibLink(viewModel.productInfo.productInformationSheetUrl)
            }
            NextActionType.LOAD_NEW_CONTRACT_FAILED -> {
                showLoadContractFailedDialog()
            }
        }
    }

    private fun bindViewResolvers() {
        findViewById<AcceptLegalView>(R.id.accept_legal)!!.setColor(R.color.talvovio_primary_prepaid)

        // Each resolver ignores the key it is given and always returns one fixed switch, so
        // validation results for that field attach to that view.
        viewModel.validationController.setViewResolver(viewModel.termsAndPrivacySwitch, object : ViewResolver() {
            override fun resolve(key: Any?): View? {
                return findViewById(R.id.accept_terms_switch)
            }
        })
        viewModel.validationController.setViewResolver(viewModel.withdrawalSwitch, object : ViewResolver() {
            override fun resolve(key: Any?): View? {
                return findViewById(R.id.accept_withdrawal_switch)
            }
        })
        // Copies every toggle into the view model so that validation and submit see the current
        // choice.
        findViewById<SwitchCompat>(R.id.accept_terms_switch)!!.setOnCheckedChangeListener { _, isChecked ->
            viewModel.termsAndPrivacySwitch.value = isChecked
        }
        findViewById<SwitchCompat>(R.id.accept_withdrawal_switch)!!.setOnCheckedChangeListener { _, isChecked ->
            viewModel.withdrawalSwitch.value = isChecked
        }
    }

    /**
     * Builds a two-screen back stack, Dashboard under Contracts, and starts both, so Back from
     * contracts leads to the dashboard.
     */
    private fun navigateToContracts() {
        val contractsIntent = Intent(this, ContractsActivity::class.java)
        TaskStackBuilder.create(this).apply {
            addNextIntent(Intent(baseContext, DashboardActivity::class.java))
            addNextIntent(contractsIntent)
        } .startActivities()
    }

    private fun navigateToStartLegitimation(orderAndLegitimationInfo: OrderAndLegitimationInfo) {
        val intent = Intent(this, StartLegitimationActivity::class.java).apply {
            // The receiving activity must read the info under this exact key.
            putExtra(
                "start legitimation extra data",
                orderAndLegitimationInfo
            )
        }
        startActivity(intent)
    }

    /**
     * A missing sheet URL is ignored silently.
     */
    private fun openPibLink(url: String?) {
        if (url != null) {
            externalUrls.openUrl(this, url)
        }
    }

    private fun showFootnotes(footnotes: List<Footnote>) {
        val dialogIntent  = Intent(this, FullscreenDialog::class.java).apply {
            // The dialog title comes from the first footnote, while the content formats the whole
            // list.
            putExtra("fullscreen dialog title", footnotes.first().title)
            putExtra("fullscreen dialog content", FootnoteFormatter.format(footnotes))
            putExtra("fullscreen dialog tracked view", LegacyTrackedViews.SIM_CARD_ACTIVATION_CHECKOUT_FOOTNOTE_VIEW)
            putExtra("fullscreen dialog link color", ContextCompat.getColor(this@AddSimCardConfirmActivity, R.color.talvovio_primary_prepaid))
        }
        startActivity(dialogIntent)
    }

    override fun onBackPressed() {
        finish()
    }

    /**
     * Built only once and reused on later errors. Retry calls submit again, so a repeated failure
     * shows the same dialog again.
     */
    private fun showGeneralErrorDialog() {
        if (dialog == null) {
            val dialogBuilder = AppDialogBuilder(this).apply {
                setMessage(getString(R.string.error_dialog_message))
                setTitle(getString(R.string.error_dialog_header))
                setCancelable(false)
                setPositiveButton(
                    getString(R.string.dialog_retry),
                    DialogButtonListener { viewModel.submit() })
                setNegativeButton(getString(R.string.dialog_negative), null)
            }
            dialog = dialogBuilder.build()
        }
        dialog?.show()
    }

    /**
     * This dialog's only button leads to the contracts screen, so after this failure that is the
     * one path forward.
     */
    private fun showLoadContractFailedDialog() {
        if (loadContractFailedDialog == null) {
            val dialogBuilder = AppDialogBuilder(this)
            dialogBuilder.setMessage(getString(R.string.add_sim_card_load_new_contract_failed_message))
            dialogBuilder.setTitle(getString(R.string.add_sim_card_load_new_contract_failed_title))
            dialogBuilder.setCancelable(false)
            dialogBuilder.setPositiveButton(
                    getString(R.string.add_sim_card_load_new_contract_failed_next),
                    DialogButtonListener { navigateToContracts() })
            loadContractFailedDialog = dialogBuilder.build()
        }
        loadContractFailedDialog?.show()
    }

    /**
     * Every menu item, including the toolbar's up button, closes the screen just as Back does.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return true
    }
}

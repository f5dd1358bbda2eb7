/*
 * Shows a contract's details from a data-bound layout and carries out one-off events from
 * ContractDetailsViewModel. onCreate inflates the binding, hands the view model's busy flags to
 * the progress dialog helper and observes two streams. activationError becomes a Compose dialog in
 * composeErrorView. contractDetailsScreenState triggers single actions such as opening POSTIDENT,
 * starting eSIM activation, showing retry dialogs or navigating by path. Each observed value is
 * written back to its idle value (NONE or Initial) after handling so it acts once, and the eSIM
 * outcome returns through a result launcher that either feeds the success state back or opens a
 * retry dialog.
 */
package de.talvovio.meincongstar.features.contractselection

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult as ActivityResultData
import androidx.activity.result.ActivityResultLauncher as ResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult as StartForResultContract
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.MainActivity
import de.talvovio.meincongstar.core.ui.components.fairtheme.dialog.ErrorRetryDialog
import de.talvovio.meincongstar.core.ui.components.fairtheme.dialog.FairThemeDialog
import de.talvovio.meincongstar.core.ui.dialogs.TalvovioProgressDialog as ProgressDialogs
import de.talvovio.meincongstar.core.util.WebTokenGenerator
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import de.talvovio.meincongstar.databinding.ContractDetailsBinding
import de.talvovio.meincongstar.shared.util.TalvovioToast as AppToast
import de.talvovio.penny.R
import javax.inject.Inject
import obfuscated.AppLogger
import obfuscated.ScreenLifecycleOwner as LifecycleOwner
import obfuscated.ScreenState as ScreenManager
import obfuscated.ViewEventTracker
import obfuscated.UnknownLinkEvent as WebPageInfo

/**
 * The arguments bundle is read only for the flag that decides whether a final contracts loading
 * failure leaves the screen.
 */
class ContractDetailsScreen(arguments: Bundle) : BaseScreen(arguments) {

    @Inject
    lateinit var talvovioToast: AppToast

    @Inject
    lateinit var webTokenGenerator: WebTokenGenerator

    override val toolbar: Toolbar
        get() = dataBinding.toolbar

    override val toolbarTitle: String
        get() = getString(R.string.contract_details_title)

    /**
     * Used as the Context for starting activities, showing toasts and opening links.
     */
    private val mainActivity: MainActivity
        get() = activity

    /**
     * Assigned in onCreate; toolbar and Content read it, so using either before onCreate throws
     * because the property is lateinit.
     */
    private lateinit var dataBinding: ContractDetailsBinding

    companion object

    // True if this screen is supposed to go back when /contracts failed ultimately.
    private var finishWhenContractsFailed = false


    private val viewModel by viewModels<ContractDetailsViewModel>()


    /**
     * Assigned in onCreate and used both by the StartEsimActivation state and by the retry button
     * of the eSIM failure dialog.
     */
    private lateinit var esimActivationResultLauncher: ResultLauncher<Intent>

    override fun onCreate(
        activity: ComponentActivity,
        lifecycleOwner: LifecycleOwner,
        screenManager: ScreenManager
    ) {
        super.onCreate(activity, lifecycleOwner, screenManager)

        dataBinding = ContractDetailsBinding.inflate(inflater)
        dataBinding.lifecycleOwner = lifecycleOwner

        // Both the contract retrieval flag and the processing flag are passed, bound to
        // lifecycleOwner.
        ProgressDialogs.observeProgressDialog(
            activity,
            viewModel.isRetrievingContractsLiveData,
            lifecycleOwner,
            viewModel.isProcessingLiveData,
            false,
            null
        )

        // A missing key defaults to false, so the cancel button of the contracts loading error
        // dialog then only closes the dialog.
        finishWhenContractsFailed = arguments.getBoolean(
            "finish when /contracts failed ultimately",
            false
        )

        // Gives the layout's binding expressions access to the view model.
        dataBinding.vm = viewModel

        run {
            // NONE is the idle value written back below, so it is skipped and the reset does not
            // reopen a dialog.
            viewModel.activationError.observeWithLifecycle(lifecycleOwner) { errorType ->

                if (errorType == ContractDetailsViewModel.ActivationError.NONE) return@observeWithLifecycle

                // Dialog content depends on the error kind: NOT_AUTHORIZED offers logout,
                // LEGI_VERIFACTION_REQUIRED gets its own title and opens the hotline link, and any
                // other kind gets a plain confirm button with no action; the first and last keep
                // the default header title.
                val errorState = if (errorType == ContractDetailsViewModel.ActivationError.NOT_AUTHORIZED) DialogData(
                    text = getString(R.string.contract_activation_error_not_authorized_message),
                    confirmTextId = R.string.logout,
                    onConfirm = { viewModel.logout() }
                ) else if (errorType == ContractDetailsViewModel.ActivationError.LEGI_VERIFACTION_REQUIRED) DialogData(
                    title = R.string.contract_activation_error_title,
                    text = getString(R.string.contract_activation_error_legi_missing_message),
                    confirmTextId = R.string.contract_activation_error_legi_missing_positive_button_text,
                    onConfirm = {
                        ViewEventTracker.openLink(
                            mainActivity,
                            getString(R.string.contract_activation_hotline_uri),
                            null
                        )
                    }
                ) else DialogData(
                    text = getString(R.string.contract_activation_error_other_message),
                    confirmTextId = R.string.dialog_positive
                )

                // Consumes the error so the same value is not handled a second time.
                viewModel.activationError.value = ContractDetailsViewModel.ActivationError.NONE
                // Visibility starts from showActivationErrorDialog as it is at this moment; when
                // it is false the content is set but the dialog is not drawn.
                val showErrorDialog = mutableStateOf(viewModel.showActivationErrorDialog.value)

                // The retry dialogs draw into the same composeErrorView.
                setContent(dataBinding.composeErrorView) {
                    if (showErrorDialog.value) {
                        // Both buttons hide the dialog through the local state; confirm then runs
                        // the chosen action, if there is one.
                        FairThemeDialog(
                            errorState.text,
                            title = errorState.title,
                            confirmTextId = errorState.confirmTextId,
                            cancelTextId = R.string.dialog_negative,
                            onConfirm = {
                                showErrorDialog.value = false
                                errorState.onConfirm?.invoke()
                            },
                            onCancel = {
                                showErrorDialog.value = false
                            }
                        )
                    }
                }
            }

            // Each state is a single command, and whichever branch runs, the state is set back to
            // Initial after the when.
            viewModel.contractDetailsScreenState.observeWithLifecycle(lifecycleOwner) { screenState ->

                when (screenState) {
                    ContractDetailsViewModel.ContractDetailsScreenState.Initial -> {
                        /* nothing to do */
                    }

                    ContractDetailsViewModel.ContractDetailsScreenState.StartLegitimation -> {
                        // StartLegitimation requires legitimationStatus to carry postIdent data;
                        // without it checkNotNull throws IllegalStateException.
                        val postIdent = checkNotNull(viewModel.legitimationStatus.value?.postIdent)
                        val context: Context = mainActivity
                        val toast = talvovioToast
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(postIdent.deepLink)
                        // Needed because the start goes through the activity as a plain Context
                        // and the POSTIDENT app should run in its own task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        try {
                            context.startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            // Fall back to the store page of the POSTIDENT app
                            val marketIntent = Intent(Intent.ACTION_VIEW)
                            // The store URL is a format string filled with the POSTIDENT package
                            // name and postIdent.marketArgument.
                            marketIntent.data = Uri.parse(
                                context.getString(
                                    R.string.postident_market_url,
                                    context.getString(R.string.postident_app_package_name),
                                    postIdent.marketArgument
                                )
                            )
                            try {
                                context.startActivity(marketIntent)
                            } catch (e2: ActivityNotFoundException) {
                                // Reached only when neither the POSTIDENT app nor a store page
                                // could be opened, so the user gets an error toast and the failure
                                // is logged.
                                toast.showError(
                                    context,
                                    context.getString(R.string.install_postident_app_google_play_not_installed),
                                    1
                                )
                                AppLogger.error(e2, "Failed to open POSTIDENT App. Google Play is not installed!")
                            }
                        }
                    }

                    ContractDetailsViewModel.ContractDetailsScreenState.CaseIdCopied -> {
                        talvovioToast.showSuccess(
                            mainActivity,
                            getString(R.string.contract_details_postident_case_id_copied)
                        )
                    }

                    // Retry reloads through refreshModel; cancel leaves the screen only when the
                    // caller set finishWhenContractsFailed.
                    ContractDetailsViewModel.ContractDetailsScreenState.ContractsLoadingError -> {
                        showErrorAndRetryDialog(
                            R.string.error_dialog_message,
                            R.string.dialog_negative,
                            positiveAction = viewModel::refreshModel,
                            negativeAction = {
                                if (finishWhenContractsFailed) {
                                    handleBack()
                                }
                            }
                        )
                    }

                    // Retry repeats openSimCardManagement; cancel just closes the dialog.
                    ContractDetailsViewModel.ContractDetailsScreenState.SimCardManagementError -> {
                        showErrorAndRetryDialog(
                            R.string.error_dialog_message,
                            R.string.dialog_negative,
                            positiveAction = viewModel::openSimCardManagement,
                            negativeAction = {}
                        )
                    }

                    ContractDetailsViewModel.ContractDetailsScreenState.RefreshError -> {
                        showErrorAndRetryDialog(
                            R.string.error_dialog_message,
                            R.string.dialog_negative,
                            positiveAction = { viewModel.refreshModel() },
                            negativeAction = {}
                        )
                    }

                    // The request comes from activationInstructions, and the outcome arrives in
                    // handleESimActivationResult through the launcher callback.
                    ContractDetailsViewModel.ContractDetailsScreenState.StartEsimActivation -> {
                        esimActivationResultLauncher.launch(
                            viewModel.activationInstructions.activationRequest
                        )
                    }

                    ContractDetailsViewModel.ContractDetailsScreenState.StartEsimActivationWithQRCode -> {
                        // QR code activation needs esimActivationUrl to be set, otherwise
                        // checkNotNull throws; the URL goes to continueInWebCSC with no page info
                        // and empty callbacks.
                        val url = checkNotNull(viewModel.esimActivationUrl.value)
                        webTokenGenerator.continueInWebCSC(
                            viewLifecycleOwner,
                            url,
                            null,
                            successAction = {},
                            errorAction = {}
                        )
                    }

                    // Reached both from the view model and from handleESimActivationResult after a
                    // RESULT_OK.
                    ContractDetailsViewModel.ContractDetailsScreenState.EsimActivationSuccessScreen -> {
                        navController.navigateToPath("esim_activation_success")
                    }

                    ContractDetailsViewModel.ContractDetailsScreenState.PostboxScreen -> {
                        navController.navigateToPath("postbox_list")
                    }

                    ContractDetailsViewModel.ContractDetailsScreenState.ServiceScreen -> {
                        navController.navigateToPath("service")
                    }

                    is ContractDetailsViewModel.ContractDetailsScreenState.ManageSimCardScreen -> {
                        // The SIM card travels as a Parcelable and the contract's friendly name as
                        // a string under the manage sim card argument keys.
                        val bundle = Bundle()
                        bundle.putParcelable("argument manage sim card sim card", screenState.simCard)
                        bundle.putString("argument manage sim card product name", screenState.friendlyName)
                        navController.navigateToPath("manage_sim_card", bundle)
                    }

                    is ContractDetailsViewModel.ContractDetailsScreenState.InstallmentPlansWebView -> {
                        openInstallmentPlansUrlInBrowser()
                    }
                }

                // The reset runs after every branch, so a state is acted on once even if the same
                // value is observed again.
                viewModel.contractDetailsScreenState.value = ContractDetailsViewModel.ContractDetailsScreenState.Initial
            }

            // Every result, whatever its code, goes to handleESimActivationResult.
            esimActivationResultLauncher =
                registerActivityResult(StartForResultContract()) { result ->
                    handleESimActivationResult(result)
                }
        }
    }

    /**
     * Sets the secure window flag while the screen is hidden; onResume clears it again.
     */
    override fun onHide() {
        setSecureWindow(true)
    }

    override fun onResume() {
        // Clears the secure flag first, then tracks the contract view and reloads.
        setSecureWindow(false)
        tracking.trackViewEventWithParams(
            listOf("mein-vertrag")
        )

        // Runs on every resume, so data that changed while the screen was in the background, for
        // example after an external app returns, is refreshed.
        viewModel.reloadDataThatCouldHaveChanged(viewModel.token)
    }

    /**
     * Any menu item, not only up navigation, is handled as back and reported as consumed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        handleBack()
        return true
    }

    override fun handleBack() {
        super.handleBack()
    }

    @Composable
    override fun Content() {
        // Hosts the data-bound view hierarchy inside Compose.
        LegacyView(dataBinding.root)
    }

    private fun showErrorAndRetryDialog(
        message: Int,
        negativeButtonText: Int,
        positiveAction: () -> Unit,
        negativeAction: () -> Unit
    ) {
        // Visibility is taken from showActivationErrorDialog at call time: the view model sets it
        // when it reports an error, the eSIM failure path here before calling.
        val showRetryDialog = mutableStateOf(viewModel.showActivationErrorDialog.value)

        // The same view the activation error dialog uses, so a new dialog replaces whatever it
        // showed before.
        val composeView = dataBinding.composeErrorView

        setContent(composeView) {
            // Retry and cancel each run their action before hiding the dialog.
            if (showRetryDialog.value) {
                ErrorRetryDialog(
                    onRetry = {
                        positiveAction()
                        showRetryDialog.value = false
                    },
                    text = getString(message),
                    cancelTextId = negativeButtonText,
                    onCancel = {
                        negativeAction()
                        showRetryDialog.value = false
                    }
                )
            }
        }
    }

    private fun handleESimActivationResult(result: ActivityResultData) {
        // Only RESULT_OK counts as success; any other code, including RESULT_CANCELED when the
        // activation screen closes without a result, is handled as failure.
        if (result.resultCode == Activity.RESULT_OK) {
            AppLogger.info("esim_sim_card_activated handleESimActivationSucceeded")
            // Success goes through the state observer, which navigates to esim_activation_success
            // and then resets to Initial.
            viewModel.contractDetailsScreenState.value = ContractDetailsViewModel.ContractDetailsScreenState.EsimActivationSuccessScreen
        } else {
            tracking.trackViewEventWithParams(
                listOf("esim-aktivierung", "aktivierung-fehlgeschlagen")
            )

            // Without this, the retry dialog could be composed with its visibility already false
            // and would not appear.
            viewModel.showActivationErrorDialog.value = true
            // Retry relaunches the same activation request through the launcher; cancel only
            // tracks the contract view again.
            showErrorAndRetryDialog(R.string.esim_activation_unsuccessful,
                R.string.contract_details_esim_error_negative_button,
                {
                    // Retry
                    esimActivationResultLauncher.launch(
                        viewModel.activationInstructions.activationRequest
                    )
                },
                {
                    // Cancel
                    tracking.trackViewEventWithParams(
                        listOf("mein-vertrag")
                    )
                }
            )
        }
    }


    /**
     * Data of the activation error dialog.
     * Note: [DialogData.title] is optional; if not provided, the generic error dialog header is used.
     */
    private data class DialogData(
        val title: Int = R.string.error_dialog_header,
        val text: String,
        @StringRes val confirmTextId: Int,
        val onConfirm: (() -> Unit)? = null
    )

    private fun openInstallmentPlansUrlInBrowser() {
        val url: String? = null
        webTokenGenerator.continueInWebCSC(
            viewLifecycleOwner,
            url ?: return,
            WebPageInfo(
                resources.getString(R.string.contract_details_installment_plans_button),
                listOf(url)
            ),
            successAction = {},
            errorAction = { error ->
                AppLogger.warn(error, "Opening external link $url failed!")
            }
        )
    }
}

/*
 * Implements the screen for entering a SIM card's MSISDN and PUK, shown through a data-bound
 * legacy view inside the screen's Compose content. onCreate binds the layout to
 * AddSimCardViewModel, copies values delivered by the scan view model into the two inputs, and
 * registers a launcher that rechecks the camera permission after a return from the app settings.
 * The view model signals what to do next through nextAction, which handleNextAction turns into
 * navigation, a camera permission request or a Compose dialog, and then resets to NONE.
 */
package de.talvovio.meincongstar.features.activatesim

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.MenuItem
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.core.app.ActivityCompat
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.dialog.FairThemeDialog
import de.talvovio.meincongstar.core.ui.dialogs.TalvovioProgressDialog
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import de.talvovio.meincongstar.databinding.AddSimCardBinding
import de.talvovio.meincongstar.features.activatesim.scan.ScanPrepaidActivationCardViewModel
import de.talvovio.meincongstar.shared.util.PermissionHelper
import de.talvovio.penny.R
import javax.inject.Inject
import obfuscated.NoOpActionModeCallback
import obfuscated.ScreenLifecycleOwner
import obfuscated.ScreenState

/**
 * Relies on onCreate running before toolbar, Content or handleNextAction, because all of them read
 * the lateinit dataBinding.
 */
class AddSimCardScreen(arguments: Bundle) : BaseScreen(arguments) {

    /**
     * Used only for the camera permission request in the SCAN_SIM_CARD branch.
     */
    @Inject
    private lateinit var permissionHelper: PermissionHelper

    private val currentViewModel: AddSimCardViewModel by viewModels()


    /**
     * Assigned in onCreate; launched only from the permission dialog's confirm button, to open
     * this app's settings page.
     */
    private lateinit var permissionLauncher: ActivityResultLauncher<Intent>

    lateinit var dataBinding: AddSimCardBinding

    override val toolbarTitle: String
        get() = getString(R.string.add_sim_card_title)

    override val toolbar: Toolbar
        get() = dataBinding.addSimToolbar

    override fun isBackNavigable() = false

    /**
     * The toolbar home item runs handleBack and reports the event as consumed; any other item
     * returns false and is left to other handlers.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> {
            handleBack()
            true
        }
        else -> false
    }

    @Composable
    override fun Content() {
        LegacyView(dataBinding.root)
    }

    override fun onResume() {
        // The second tracking parameter ends in "eingeloggt" or "nicht-eingeloggt", depending on
        // whether the auth repository reports an authenticated user when the screen resumes.
        tracking.trackViewEventWithParams(
            listOf(
                "sim-aktivierung",
                "prepaid-legitimation-karten-daten-" + if (getBaseViewModel().authRepository.isAuthenticated()) "eingeloggt" else "nicht-eingeloggt"
            )
        )
    }

    override fun onCreate(currentActivity: ComponentActivity, lifecycleOwner: ScreenLifecycleOwner, savedState: ScreenState) {
        super.onCreate(currentActivity, lifecycleOwner, savedState)
        // Inflation has to happen here, before the toolbar getter, Content and the dialog hosts
        // read dataBinding.
        dataBinding = AddSimCardBinding.inflate(inflater)
        dataBinding.lifecycleOwner = lifecycleOwner
        dataBinding.viewModel = currentViewModel
        // Ties the progress dialog to the view model's progressState for as long as lifecycleOwner
        // is alive.
        TalvovioProgressDialog.observeProgressDialog(currentActivity, currentViewModel.progressState, lifecycleOwner)

        currentViewModel.nextAction.observeWithLifecycle(lifecycleOwner, ::handleNextAction)

        // Schedules the foreground animation only when animation is allowed and camera permission
        // is not yet granted.
        if (currentViewModel.shouldAnimate(currentActivity) && !currentViewModel.scanState.permissionGranted.value) {
            // Falls back to a scale of 1 when the setting is absent. For example, a scale of 1
            // gives 500 ms, 0.5 gives 250 ms, and 0 runs the callback with no delay.
            val duration = Settings.Global.getFloat(currentActivity.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f)
            // delay scaled by the system animator duration
            Handler(Looper.getMainLooper()).postDelayed({
                // shouldAnimate is checked again when the callback fires, because the state may
                // have changed while the delay was pending.
                if (currentViewModel.shouldAnimate(activity)) {
                    currentViewModel.permissionState.foregroundAnimation.set(true)
                }
            }, (500 * duration).toLong())
        }

        // Uses the key "scan_sim_card", the same string as the path opened for scanning. A null
        // MSISDN or PUK from that view model clears the matching input to an empty string.
        viewModels<ScanPrepaidActivationCardViewModel>("scan_sim_card").value.apply {
            msisdnState.observeWithLifecycle(lifecycleOwner) {
                currentViewModel.msisdnInput.update(it ?: "")
            }
            pukState.observeWithLifecycle(lifecycleOwner) {
                currentViewModel.pukInput.update(it ?: "")
            }
        }

        // On return from the settings page, permissionGranted is set to true only if the camera
        // permission is now granted; otherwise nothing changes.
        permissionLauncher = registerActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (ActivityCompat.checkSelfPermission(
                    activity,
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                currentViewModel.permissionState.permissionGranted.value = true
            }
        }

        // Installs NoOpActionModeCallback as the selection action mode callback for both the
        // MSISDN and the PUK field.
        dataBinding.addSimMsisdn.customSelectionActionModeCallback = NoOpActionModeCallback()

        dataBinding.addSimPuk.customSelectionActionModeCallback = NoOpActionModeCallback()
    }

    private fun handleNextAction(action: AddSimCardViewModel.NextAction) {
        when (action) {
            AddSimCardViewModel.NextAction.OPEN_CONTRACT_DETAILS -> {
                // A fresh bundle for the contract details path, one level up, carrying the
                // contract id and two flags set to true.
                val bundle = Bundle()
                bundle.putString("contract id", currentViewModel.getContractId())
                bundle.putBoolean("trigger update", true)
                bundle.putBoolean("finish when /contracts failed ultimately", true)
                navController.navigateToPath("../contract_details", bundle)
            }
            AddSimCardViewModel.NextAction.ACTIVATE_POS_SIM_CARD -> {
                // Copies this screen's arguments and adds the entered MSISDN and PUK, the product
                // id and both forwarding URLs, so the next screen receives the incoming values and
                // the new ones.
                val bundle = Bundle(arguments)
                bundle.putString("EXTRA_ADD_POS_MSISDN", currentViewModel.msisdnInput.text.value)
                bundle.putString("EXTRA_ADD_POS_PUK", currentViewModel.pukInput.text.value)
                bundle.putString("EXTRA_ADD_POS_PRODUCT_ID", currentViewModel.getProductId())
                bundle.putString("EXTRA_ADD_POS_FORWARD_TO_WEB_WITH_MNP_URL", currentViewModel.forwardToWebWithMnpUrl)
                bundle.putString("EXTRA_ADD_POS_FORWARD_TO_WEB_URL", currentViewModel.forwardToWebUrl)
                navController.navigateToPath("activate_pos_sim_card", bundle)
            }
            // Asks for the camera permission with request code 1. The scan screen opens once it is
            // granted; the unnamed callback does nothing.
            AddSimCardViewModel.NextAction.SCAN_SIM_CARD -> permissionHelper.askPermissions(
                arrayOf(Manifest.permission.CAMERA),
                1, // request code
                activity,
                onAllGranted = {
                    navController.navigateToPath("scan_sim_card")
                },
                {},
                onPermanentlyDenied = {
                    if (currentViewModel.scanState.permissionDenied.value) {
                        // The settings dialog appears only if permissionDenied was already true.
                        // The first permanent denial just records the flag, so the dialog shows
                        // from the second one on.
                        currentViewModel.dialogState.value = true
                        setContent(dataBinding.composeErrorView) {
                            // Starts from dialogState, which was just set to true, so the dialog
                            // is shown. Confirm and cancel hide it through this local state only.
                            var showPermissionDialog by remember { mutableStateOf(currentViewModel.dialogState.value) }
                            if (showPermissionDialog) {
                                FairThemeDialog(
                                    text = getString(R.string.add_sim_card_scan_permission_permanently_denied_text),
                                    title = R.string.add_sim_card_scan_permission_permanently_denied_title,
                                    confirmTextId = R.string.add_sim_card_scan_open_settings,
                                    cancelTextId = R.string.dialog_negative,
                                    onConfirm = {
                                        permissionLauncher.launch(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                                            // Points the settings intent at this app's own details
                                            // page.
                                            data = Uri.fromParts("package", activity.packageName, null)
                                        })
                                        showPermissionDialog = false
                                    },
                                    onCancel = {
                                        showPermissionDialog = false
                                    },
                                )
                            }
                        }
                    }
                    currentViewModel.scanState.permissionDenied.value = true
                }
            )
            AddSimCardViewModel.NextAction.SHOW_GENERIC_ERROR -> {
                // Initial visibility comes from dialogState. Retry hides the dialog and calls
                // retry; cancel only hides it. cancelable is false, so only the buttons can close
                // it.
                val showGenericErrorDialog = mutableStateOf(currentViewModel.dialogState.value)
                setContent(dataBinding.composeErrorView) {
                    if (showGenericErrorDialog.value) {
                        FairThemeDialog(
                            text = getString(R.string.error_dialog_message),
                            title = R.string.error_dialog_header,
                            confirmTextId = R.string.dialog_retry,
                            cancelTextId = R.string.dialog_negative,
                            onConfirm = {
                                showGenericErrorDialog.value = false
                                currentViewModel.retry()
                            },
                            onCancel = {
                                showGenericErrorDialog.value = false
                            },
                            cancelable = false
                        )
                    }
                }
            }
            AddSimCardViewModel.NextAction.SHOW_LOGIN_ERROR -> {
                // Confirming hides the dialog, logs the user out, shows the login screen and
                // resets nextAction. Cancelling hides it and resets nextAction.
                val showLoginWithMatchingCustomerErrorDialog = mutableStateOf(currentViewModel.dialogState.value)
                setContent(dataBinding.composeErrorView) {
                    if (showLoginWithMatchingCustomerErrorDialog.value) {
                        FairThemeDialog(
                            text = getString(R.string.add_sim_card_msisdn_doesnt_match_customer_error_message),
                            title = R.string.add_sim_card_msisdn_doesnt_match_customer_error_title,
                            confirmTextId = R.string.add_sim_card_msisdn_doesnt_match_customer_error_positive_btn,
                            onConfirm = {
                                showLoginWithMatchingCustomerErrorDialog.value = false
                                currentViewModel.logoutUserAndShowLoginScreen()
                                currentViewModel.nextAction.value = AddSimCardViewModel.NextAction.NONE
                            },
                            cancelTextId = R.string.dialog_negative,
                            onCancel = {
                                showLoginWithMatchingCustomerErrorDialog.value = false
                                currentViewModel.nextAction.value = AddSimCardViewModel.NextAction.NONE
                            }
                        )
                    }
                }
            }
            else -> {}
        }
        // Runs after every branch. Because NONE falls into the empty else branch, observing the
        // reset value again triggers nothing.
        currentViewModel.nextAction.value = AddSimCardViewModel.NextAction.NONE
    }


}

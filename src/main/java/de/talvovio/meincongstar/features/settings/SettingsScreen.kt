/*
 * Shows the settings screen from a data-bound view layout and reacts to one-shot actions emitted
 * by SettingsViewModel. onCreate must run before toolbar, Content or any other member that uses
 * the binding, because it inflates the binding, hands it the view model and lifecycle owner, and
 * subscribes to nextViewAction. Each action either shows a Compose dialog in the binding's compose
 * view, or runs the notification permission request through PermissionHelper. The outcome of that
 * request is fed back into the view model's push settings and the push switch. Dialog visibility
 * starts from the view model's dialogVisible value and is then held in local state, which confirm
 * and cancel switch off.
 */
package de.talvovio.meincongstar.features.settings

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.dialog.FairThemeDialog
import de.talvovio.meincongstar.shared.util.Clock
import de.talvovio.meincongstar.shared.util.PermissionHelper
import de.talvovio.meincongstar.features.settings.SettingsViewModel.NextViewAction
import de.talvovio.penny.R
import obfuscated.AppSettings
import javax.inject.Inject
import obfuscated.ScreenLifecycleOwner
import obfuscated.ScreenState
import obfuscated.SettingsBinding

class SettingsScreen(arguments: Bundle) : BaseScreen(arguments) {
    @Inject
    lateinit var navigator: Clock

    @Inject
    lateinit var permissionHelper: PermissionHelper
    private val viewModel: SettingsViewModel by viewModels()
    private lateinit var binding: SettingsBinding
    /**
     * Set just before each notification permission request and read in the rationale callback to
     * measure how quickly the denial came back; while it is null the timing check is skipped.
     */
    private var pushRequestTime: Long? = null
    /**
     * Cached from the binding at the end of onCreate; only the fingerprint dialog's cancel
     * callback reads it, and that callback runs on user action after onCreate has returned.
     */
    private lateinit var biometricsSwitch: SwitchCompat

    /**
     * Reads the binding, so it is only valid once onCreate has inflated the layout.
     */
    override val toolbar: Toolbar get() = binding.settingsToolbar

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> handleBack()
        }
        // Returns false for every item, the home item included, after handleBack has run for it.
        return false
    }

    override val toolbarTitle: String
        get() = getString(R.string.settings_title)

    override fun onCreate(activity: ComponentActivity, owner: ScreenLifecycleOwner, screenState: ScreenState) {
        super.onCreate(activity, owner, screenState)

        // inflate binding and set viewModel and lifecycleOwner
        binding = SettingsBinding.inflate(inflater)
        // The owner lets data-bound expressions in the layout follow the screen's lifecycle, and
        // the view model is assigned so the layout can bind to it.
        binding.lifecycleOwner = owner
        binding.viewModel = viewModel

        // listen on events from viewModel
        viewModel.nextViewAction.observe(owner) {
            when (it) {
                // show a dialog to navigate to the device's security settings
                NextViewAction.NavToAppSettingsFingerprint -> {
                    // Visibility starts from the view model's dialogVisible value at the moment
                    // the action arrives and is then kept in this local state, so confirm and
                    // cancel hide the dialog without changing the view model.
                    val showDialog = mutableStateOf(viewModel.dialogVisible.value)
                    setContent(binding.composeErrorView) {
                        if (showDialog.value) {
                            FairThemeDialog(
                                text = getString(R.string.settings_fingerprint_nav_to_settings_message),
                                title = R.string.settings_fingerprint_nav_to_settings_title,
                                confirmTextId = R.string.settings_fingerprint_nav_to_settings_pos_btn,
                                onConfirm = {
                                    showDialog.value = false
                                    val intentDefaultSettings = Intent(Settings.ACTION_SECURITY_SETTINGS)
                                    intentDefaultSettings.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                                    // try to launch default setting screen if the primary shouldn't work
                                    try {
                                        navigateToIntent(intentDefaultSettings)
                                    } catch (ex: ActivityNotFoundException) {
                                        // The same intent, with its new-task flag kept, is retried
                                        // with the general settings action; this second launch has
                                        // no further fallback.
                                        intentDefaultSettings.action = Settings.ACTION_SETTINGS
                                        navigateToIntent(intentDefaultSettings)
                                    }
                                },
                                onCancel = {
                                    showDialog.value = false
                                    // disable fingerprint field if navigation to settings has been canceled
                                    biometricsSwitch.isChecked = false
                                }
                            )
                        }
                    }
                }

                NextViewAction.ShowLoginAlertDialog -> {
                    val showDialog = mutableStateOf(viewModel.dialogVisible.value)
                    setContent(binding.composeErrorView) {
                        if (showDialog.value) {
                            FairThemeDialog(
                                text = getString(R.string.settings_login_alert_dialog_message),
                                title = R.string.settings_login_alert_dialog_title,
                                onConfirm = {
                                    showDialog.value = false
                                }
                            )
                        }
                    }
                }

                NextViewAction.LaunchPushRequest -> {
                    // Timestamp for the rationale check below. For example, a request at t and a
                    // rationale callback at t + 120 ms gives 120, which is below 175, so the
                    // app-settings dialog is shown, while a callback at t + 3000 ms shows nothing.
                    pushRequestTime = System.currentTimeMillis()
                    // Each outcome keeps the view model's push settings and the push switch in
                    // step: granted enables push, and both denial paths disable it and uncheck the
                    // switch.
                    permissionHelper.askPermissions(
                        permissions = arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                        // request code for the notification permission
                        requestCode = 4,
                        activity = this@SettingsScreen.activity,
                        onAllGranted = {
                            viewModel.pushSettings.enable()
                        },
                        onPermanentlyDenied = {
                            viewModel.pushSettings.disable()
                            binding.pushPermission.isChecked = false
                        },
                        onDeniedShowRationale = {
                            viewModel.pushSettings.disable()
                            binding.pushPermission.isChecked = false

                            pushRequestTime?.let {
                                // The time span is small enough for the permission dialog to be blocked
                                if (System.currentTimeMillis() - it < 175) {
                                    // Setting dialogVisible first makes the dialog created in
                                    // showNavigateToAppSettingsDialog start visible, since its
                                    // local state is seeded from this value.
                                    viewModel.dialogVisible.value = true
                                    showNavigateToAppSettingsDialog(true)
                                }
                            }
                        }
                    )
                }

                NextViewAction.NavToAppSettingsPush -> {
                    // False selects the deactivate message, and cancelling that dialog sets the
                    // push switch back to checked.
                    showNavigateToAppSettingsDialog(false)
                }
            }
        }
        biometricsSwitch = binding.settingsBiometricsSwitch
    }

    /**
     * Show a dialog to navigate to the app's settings screen.
     */
    private fun showNavigateToAppSettingsDialog(activatePush: Boolean) {
        // Picks the message by direction: true explains turning push on, false explains turning it
        // off.
        val message = getString(
            if (activatePush) {
                R.string.settings_push_notification_nav_to_settings_message_activate
            } else {
                R.string.settings_push_notification_nav_to_settings_message_deactivate
            }
        )
        // Seeded from dialogVisible like the other dialogs; when that value is false nothing is
        // shown.
        val showDialog = mutableStateOf(viewModel.dialogVisible.value)
        setContent(binding.composeErrorView) {
            if (showDialog.value) {
                // Cancelling restores the switch to its state before the user's attempt, so
                // activatePush true leaves it unchecked and false leaves it checked; confirming
                // opens the app's own settings page instead.
                FairThemeDialog(
                    text = message,
                    title = R.string.settings_push_notification_nav_to_settings_title,
                    confirmTextId = R.string.settings_push_notification_nav_to_settings_pos_btn,
                    onConfirm = {
                        showDialog.value = false
                        AppSettings.openAppSettings(activity)
                    },
                    onCancel = {
                        showDialog.value = false
                        binding.pushPermission.isChecked = !activatePush
                    },
                    cancelable = true
                )
            }
        }
    }

    @Composable
    override fun Content() {
        // Hosts the view-based layout inflated in onCreate inside Compose, so onCreate must have
        // run before this is composed.
        LegacyView(binding.root)
    }

    override fun onResume() {
        // Records the settings view on every resume, not only on first display.
        tracking.trackView(Tracking.ViewEvent(listOf("einstellungen")))
    }
}

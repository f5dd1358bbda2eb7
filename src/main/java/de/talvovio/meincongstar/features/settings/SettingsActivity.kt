/*
 * Lets the user turn saving of login data on and off and, where fingerprint login is available,
 * saving a fingerprint login. The login-data switch is wired once in onCreate and writes to
 * SystemDataStore. The fingerprint switch is wired again on every resume: its state follows the
 * biometrics helper's stream. Its listener and subscription are dropped in onPause, so each resume
 * starts one fresh observation.
 */
package de.talvovio.meincongstar.features.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import android.view.View

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil

import de.talvovio.meincongstar.databinding.ActivitySettingsBinding
import de.talvovio.meincongstar.features.biometrics.BiometricsHelper
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.core.SystemDataStore
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialog
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialogBuilder
import de.talvovio.meincongstar.shared.util.DrawableUtils
import de.talvovio.penny.R

import timber.log.Timber as a

import javax.inject.Inject

import rx.subscriptions.CompositeSubscription

/**
 * Shows options related to the app
 */
class SettingsActivity : BaseActivity() {

    @Inject
    lateinit var systemDataStore: SystemDataStore
    @Inject
    lateinit var biometricsHelper: BiometricsHelper

    lateinit var binding: ActivitySettingsBinding

    // dialogs
    private var loginAlertDialog: AppDialog? = null
    /**
     * Readable from outside, writable only here; replaced by showFingerprintSettingsDialog
     * whenever no dialog is showing.
     */
    var fingerprintSettingsDialog: AppDialog? = null
        private set

    /**
     * Cleared rather than unsubscribed in onPause, so the same composite can take the subscription
     * added on the next resume.
     */
    private var subscriptions = CompositeSubscription()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_settings)
        initToolbar(binding.tvActionbarHeadline)

        val color = ContextCompat.getColor(this, R.color.talvovio_primary)

        // initialize the switch to save login data
        // while also changing the color on some devices to the theme primary color
        val switchSaveLoginData = binding.switchSaveLoginData
        DrawableUtils.tintSwitch(color, switchSaveLoginData)

        // A null stored preference counts as off.
        switchSaveLoginData.isChecked = systemDataStore.loadSaveLoginData() ?: false
        // Attached after isChecked is set, so restoring the stored state does not fire
        // applySaveLoginData, which would track an event and wipe stored login data.
        switchSaveLoginData.setOnCheckedChangeListener { _, isChecked -> applySaveLoginData(isChecked) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // back arrow press
        if (item.itemId == android.R.id.home) {
            // A home press acts as back, but the call still reaches super, whose result is
            // returned.
            onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        // Paired with onResume, which subscribes and attaches the listener again; clearing here
        // keeps repeated pause and resume cycles from piling up subscriptions.
        super.onPause()

        // stop observing the fingerprint status and detach the switch listener
        subscriptions.clear()
        binding.switchSaveFingerprint.setOnCheckedChangeListener(null)
    }

    override fun onResume() {
        super.onResume()
        // Rechecks availability on every resume, so the group shows or hides to match the current
        // state.
        updateFingerprintGroupVisibility()
    }

    private fun applySaveLoginData(isChecked: Boolean) {
        // tracking
        trackEventWithValue(LegacyTrackedEvents.SWITCHED_SAVE_LOGIN_DATA, isChecked)

        // update the settings
        systemDataStore.storeSaveLoginData(isChecked)
        // Stored login data is wiped on every toggle, on or off, so turning saving back on starts
        // with nothing stored.
        systemDataStore.storeLoginData(null)

        // show a warning when saving the login data gets disabled
        if (!isChecked) {
            if (loginAlertDialog == null) {
                val builder = AppDialogBuilder(this)
                builder.setMessage(getString(R.string.settings_login_alert_dialog_message))
                builder.setTitle(getString(R.string.settings_login_alert_dialog_title))
                builder.setPositiveButton(getString(R.string.dialog_positive), null)
                builder.setCancelable(false)
                loginAlertDialog = builder.create()
            }
            // The dialog is built once and reused, and show is skipped while it is already open.
            if (loginAlertDialog != null && !loginAlertDialog!!.isShowing) {
                loginAlertDialog!!.show()
            }
        }
    }

    /**
     * When fingerprints are available, each emission of the saved-fingerprint stream sets the
     * switch through updateFingerprintSwitch; an error is logged as a warning and ends that
     * observation until the next resume.
     */
    private fun updateFingerprintGroupVisibility() {
        // only show the fingerprint group when fingerprint login is available
        if (biometricsHelper.isFingerprintAvailable()) {
            // change the color to the primary theme color
            val color = ContextCompat.getColor(this, R.color.talvovio_primary)
            DrawableUtils.tintSwitch(color, binding.switchSaveFingerprint)

            // observe the fingerprint status
            subscriptions.add(biometricsHelper.observeFingerprintLoginSaved()
                    .subscribe({ isLoginFingerprintSaved -> this.updateFingerprintSwitch(isLoginFingerprintSaved) },
                            { throwable -> a.w(throwable) }))

            binding.switchSaveFingerprint.setOnCheckedChangeListener { _, isChecked -> this.handleFingerprintToggle(isChecked) }

            // show the group
            binding.settingsFingerprintGroup.visibility = View.VISIBLE
        } else {
            // hide the group
            binding.settingsFingerprintGroup.visibility = View.GONE
        }

    }

    /**
     * Turning the switch on branches on checkFingerprintStatus: 0 starts reauthentication, 1 or 11
     * turn the switch back off and offer the system settings, and any other status does nothing
     * more. Turning it off removes the fingerprint login.
     */
    private fun handleFingerprintToggle(isChecked: Boolean) {
        if (isChecked) {
            // status codes as reported by the biometrics helper
            when (biometricsHelper.checkFingerprintStatus()) {
                0 -> authModel.startReauthentication(null, R.string.reauthenticate_info_text_fingerprint)
                1, 11 -> {
                    // Going through updateFingerprintSwitch unchecks without reentering this
                    // method, which would otherwise call removeFingerprintLogin.
                    updateFingerprintSwitch(false)
                    showFingerprintSettingsDialog()
                }
            }
        } else {
            biometricsHelper.removeFingerprintLogin()
        }
    }

    /**
     * Sets the switch without firing handleFingerprintToggle; a false emission from the stream,
     * for example, unchecks it without removing the fingerprint login.
     */
    private fun updateFingerprintSwitch(fingerprintAvailable: Boolean) {
        // remove listener to update the state without triggering it
        binding.switchSaveFingerprint.setOnCheckedChangeListener(null)
        binding.switchSaveFingerprint.isChecked = fingerprintAvailable
        // set listener to toggle changes
        binding.switchSaveFingerprint.setOnCheckedChangeListener { _, b -> handleFingerprintToggle(b) }
    }

    private fun showFingerprintSettingsDialog() {
        // A new dialog is built whenever none is showing, so a dismissed one is replaced, not
        // reused.
        if (fingerprintSettingsDialog == null || !fingerprintSettingsDialog!!.isShowing) {
            val builder = AppDialogBuilder(this)
            builder.setTitle(getString(R.string.settings_fingerprint_nav_to_settings_title))
            builder.setMessage(getString(R.string.settings_fingerprint_nav_to_settings_message))
            builder.setCancelable(false)
            builder.setPositiveButton(getString(R.string.settings_fingerprint_nav_to_settings_pos_btn)
            ) { dialog ->
                val intent = Intent(Settings.ACTION_SECURITY_SETTINGS)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                // If no activity handles the security settings action, the same intent is retried
                // with only its action changed to the general settings screen.
                try {
                    startActivity(intent)
                } catch (ex2: ActivityNotFoundException) {
                    intent.action = Settings.ACTION_SETTINGS
                    startActivity(intent)
                }
            }
            // Dismisses through the field, which holds this dialog once it is created below.
            builder.setNegativeButton(getString(R.string.dialog_negative)
            ) { dialog -> fingerprintSettingsDialog?.dismiss() }

            fingerprintSettingsDialog = builder.create()
            fingerprintSettingsDialog?.show()
        }
    }
}

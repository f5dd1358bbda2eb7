/*
 * Shows the current PIN and lets the user replace it with a four-character value. A presenter is
 * attached in onCreate, detached in onDestroy, and drives the screen through the public setters
 * and show methods. The flags locked and inEditMode decide which toolbar action is visible and
 * whether the edit icon looks enabled, and each setter invalidates the menu so
 * onPrepareOptionsMenu redraws it. Edit swaps the displayed value for an input field. Done
 * validates the input and then either closes edit mode locally or passes the new value to the
 * presenter. Failures open one of two dialogs that share one field, and saveFailed changes what
 * back does while editing.
 */
package de.talvovio.meincongstar.features.legipin

import android.content.DialogInterface
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.mobsandgeeks.saripaar.annotation.Length
import de.talvovio.meincongstar.databinding.LegiPinBinding
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialog
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialogBuilder
import de.talvovio.meincongstar.shared.ui.dialogs.LoadingDialog
import de.talvovio.meincongstar.shared.ui.validation.OccurredError
import de.talvovio.meincongstar.shared.ui.validation.ValidationController
import de.talvovio.meincongstar.shared.util.TalvovioToast
import de.talvovio.meincongstar.shared.util.ExternalUrls
import de.talvovio.penny.R
import javax.inject.Inject

class LegiPinActivity : BaseActivity() {

    @Inject
    lateinit var presenter: LegiPinPresenter

    @Inject
    lateinit var talvovioToast: TalvovioToast

    @Inject
    lateinit var externalUrls: ExternalUrls

    private lateinit var validationController: ValidationController

    /**
     * The validation rule accepts only exactly four characters, shorter or longer, and reports
     * legi_pin_invalid_pin otherwise.
     */
    @Length(min = 4, max = 4, messageResId = R.string.legi_pin_invalid_pin)
    internal lateinit var etValue: EditText

    /**
     * Starts true, so the edit icon is drawn disabled and edit taps are ignored until
     * setLocked(false) is called.
     */
    @Volatile
    private var locked = true

    @Volatile
    private var inEditMode = false

    private var progressDialog: LoadingDialog? = null
    private var errorDialog: AppDialog? = null

    /**
     * Makes showPin send its TAP_LEGI_PIN event at most once for this activity instance, however
     * often the PIN is shown.
     */
    private var pinTracked = false

    /**
     * Set only by showSaveFailedDialog and cleared only by onBackPressed while in edit mode.
     */
    @Volatile
    private var saveFailed = false

    lateinit var binding : LegiPinBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.legi_pin)

        initToolbar(binding!!.toolbar)

        // Points the annotated field at the real input view from the binding.
        etValue = binding!!.legiPinEditText

        enableSecureFlag()

        binding!!.legiPinAttention.setOnButtonClickListener {
            externalUrls.openUrl(
                this,
                getString(R.string.contact_url, "app-Legitimations-PIN"),
                getString(R.string.data_locked_contact_page_title)
            )
        }

        // Created before presenter.attach, so it already exists if the presenter calls
        // showValidationError during attach.
        validationController = ValidationController(this)


        presenter.attach(this)
    }

    override fun onDestroy() {
        presenter.detach()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            // Ignored while locked. The input and any earlier errors are cleared so each edit
            // starts empty.
            R.id.action_edit_legi_pin -> if (!locked) {
                trackEvent(LegacyTrackedEvents.TAP_EDIT_LEGI_PIN)
                setContainerVisible(false)
                setInputVisible(true)
                setInEditMode(true)
                binding!!.legiPinEditText.setText(null)
                validationController.removeAllValidationErrors()
            }

            R.id.action_done_legi_pin -> savePin()
        }

        // Returns true for every item, including ones not matched above.
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The menu is cleared and inflated again on every call, so the icon and visibility always
        // follow the current flags.
        menu.clear()
        menuInflater.inflate(R.menu.legi_pin, menu)

        val editMenuItem = menu.findItem(R.id.action_edit_legi_pin)
        val doneMenuItem = menu.findItem(R.id.action_done_legi_pin)

        // The disabled icon is used only when locked and not editing. In edit mode the edit item
        // is hidden anyway.
        if (locked && !inEditMode) {
            editMenuItem.icon = ContextCompat.getDrawable(this, R.drawable.ic_mode_edit_disabled)
        } else {
            editMenuItem.icon = ContextCompat.getDrawable(this, R.drawable.ic_mode_edit_enabled)
        }

        editMenuItem.isVisible = !inEditMode
        doneMenuItem.isVisible = inEditMode

        return super.onPrepareOptionsMenu(menu)
    }

    private fun savePin() {
        validationController.validate()
        if (!validationController.hasValidationErrors()) {
            hideKeyboard()

            // Read from the displayed text. When no PIN exists, this holds the legi_pin_not_set
            // string, not an empty value.
            val currentPin = binding!!.legiPinValue.text.toString()
            val newPin = etValue.text.toString()

            // If the displayed value is 1234 and 1234 is entered again, nothing is sent. Edit mode
            // closes and success is shown locally.
            if (currentPin == newPin) {
                setInEditMode(false)
                setInputVisible(false)
                showPinChangeSuccess()
                setContainerVisible(true)
            } else {
                presenter.changePin(newPin)
            }
        }
    }

    override fun onPause() {
        hideKeyboard()
        super.onPause()
    }

    /**
     * Invalidating the menu makes onPrepareOptionsMenu run again with the new flag.
     */
    fun setLocked(locked: Boolean) {
        this.locked = locked
        invalidateOptionsMenu()
    }

    fun setInEditMode(inEditMode: Boolean) {
        this.inEditMode = inEditMode
        invalidateOptionsMenu()
    }

    fun showPin(pin: String?) {
        // The event value records whether a PIN existed the first time one was shown.
        if (!pinTracked) {

            if (pin == null) {
                trackEventWithValue(LegacyTrackedEvents.TAP_LEGI_PIN, LegiPinTracking.LEGI_PIN_NOT_EXISTING.toString())
            } else {
                trackEventWithValue(LegacyTrackedEvents.TAP_LEGI_PIN, LegiPinTracking.LEGI_PIN_EXISTING.toString())
            }

            pinTracked = true
        }

        if (pin == null) {
            binding!!.legiPinValue.text = getString(R.string.legi_pin_not_set)
        } else {
            binding!!.legiPinValue.text = pin
        }
    }

    fun setAttentionVisible(shouldShow: Boolean) {
        binding!!.legiPinAttention.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }

    fun showSaveFailedDialog() {
        saveFailed = true
        trackEventWithValue(LegacyTrackedEvents.TAP_SAVE_LEGI_PIN, LegiPinTracking.SAVE_LEGI_PIN_FAILED.toString())
        // errorDialog is shared with showGenericError. A new dialog is built only when none is
        // showing, so a visible generic error also stops this dialog from opening.
        if (errorDialog == null || !errorDialog!!.isShowing) {
            val builder = AppDialogBuilder(this)
            builder
                .setTitle(getString(R.string.legi_pin_error_dialog_title))
                .setMessage(getString(R.string.legi_pin_error_dialog_message))
                .setCancelable(false)
            builder.setPositiveButton(getString(R.string.dialog_positive), null)
            errorDialog = builder.build()
            errorDialog?.show()
        }
    }

    fun setInputVisible(shouldShow: Boolean) {
        if (shouldShow) {
            // Focus moves to the input and toggleKeyboard is called before the layout becomes
            // visible.
            binding!!.legiPinEditText.requestFocus()
            toggleKeyboard()
        }
        binding!!.legiPinInputLayout.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }

    fun setContainerVisible(shouldShow: Boolean) {
        binding!!.legiPinContainer.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }

    fun showPinChangeSuccess() {
        // Tells a first-time set from a change by checking whether the display still shows the
        // not-set text. This only works if the displayed value has not yet been updated to the new
        // PIN.
        if (binding!!.legiPinValue.text.toString() == getString(R.string.legi_pin_not_set)) {
            trackEventWithValue(LegacyTrackedEvents.TAP_SAVE_LEGI_PIN, LegiPinTracking.LEGI_PIN_INITIALLY_SET.toString())
        } else {
            trackEventWithValue(LegacyTrackedEvents.TAP_SAVE_LEGI_PIN, LegiPinTracking.LEGI_PIN_CHANGED.toString())
        }
        talvovioToast.show(this, getString(R.string.legi_pin_change_pin_success), Toast.LENGTH_LONG)
    }

    fun showValidationError(message: String) {
        etValue.requestFocus()
        toggleKeyboard()
        // Attaches the given message as the input's validation error, after focusing the field.
        validationController.setValidationError(etValue, OccurredError().also { it.message = message })
    }

    fun showProgress(shouldShow: Boolean) {
        if (shouldShow) {
            // Created lazily once with a fixed message and not cancelable, then reused on later
            // calls.
            if (progressDialog == null) {
                progressDialog = LoadingDialog(this)
                progressDialog!!.setMessage(getString(R.string.change_bank_account_dialog_pending))
                progressDialog!!.setCancelable(false)
            }
            // The isShowing check stops a second show call while the dialog is already visible.
            if (!progressDialog!!.isShowing) {
                progressDialog?.show()
            }
        } else {
            progressDialog?.dismiss()
        }
    }

    fun showGenericError() {
        trackEventWithValue(LegacyTrackedEvents.TAP_SAVE_LEGI_PIN, LegiPinTracking.SAVE_LEGI_PIN_FAILED.toString())
        if (errorDialog == null || !errorDialog!!.isShowing) {
            val builder = AppDialogBuilder(this)
            builder
                .setTitle(getString(R.string.error_dialog_header))
                .setMessage(getString(R.string.error_dialog_message))
                .setCancelable(false)
            // Retry hands back to the presenter, and the negative button closes the screen.
            builder.setPositiveButton(getString(R.string.dialog_retry), object : AppDialogBuilder.DialogButtonListener {
                override fun onClicked(dialog: DialogInterface) {
                    presenter.retrySave()
                }
            })
            builder.setNegativeButton(getString(R.string.dialog_negative), object : AppDialogBuilder.DialogButtonListener {
                override fun onClicked(dialog: DialogInterface) {
                    this@LegiPinActivity.finish()
                }
            })
            errorDialog = builder.build()
            errorDialog?.show()
        }
    }

    companion object {

    }

    override fun onBackPressed() {
        // While editing, back leaves edit mode instead of closing the screen. After a failed save
        // it clears the input and asks the presenter to retry, leaving the container hidden.
        // Otherwise it shows the container again.
        if (inEditMode) {
            setInEditMode(false)
            setInputVisible(false)
            if (saveFailed) {
                saveFailed = false
                etValue.setText(null)
                presenter.retrySave()
            } else {
                setContainerVisible(true)
            }
        } else {
            super.onBackPressed()
        }
    }
}

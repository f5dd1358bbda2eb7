/*
 * Runs the first screen of a password reset, where the user types an msisdn that is checked
 * locally and then handed to the presenter to request a confirmation code. The presenter drives
 * the screen back through the view methods. It can prefill the number, show or hide a blocking
 * progress dialog, report a field error or a general error, and finally move on to the second step
 * with the typed number as an extra. A separate button offers a reset by e-mail, which opens an
 * external web page after a confirmation dialog. Back and the toolbar close icon both return to
 * the login screen rather than to the previous activity.
 */
package de.talvovio.meincongstar.features.resetpassword

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import androidx.databinding.DataBindingUtil
import com.mobsandgeeks.saripaar.annotation.NotEmpty
import de.talvovio.meincongstar.databinding.ResetPasswordStep1Binding
import de.talvovio.meincongstar.features.login.LoginActivity
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialog
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialogBuilder
import de.talvovio.meincongstar.shared.ui.dialogs.LoadingDialog
import de.talvovio.meincongstar.shared.ui.validation.OccurredError
import de.talvovio.meincongstar.shared.ui.validation.ValidationController
import de.talvovio.meincongstar.shared.util.AllowedCharsFilter
import de.talvovio.meincongstar.shared.util.TalvovioToast
import de.talvovio.meincongstar.shared.util.DrawableUtils
import de.talvovio.meincongstar.shared.util.ExternalUrls
import de.talvovio.penny.R
import javax.inject.Inject

class ResetPasswordFirstStepActivity : BaseActivity(), ResetPasswordFirstStepView {

    /**
     * Saripaar rule: validation fails while this field is empty and reports the given message
     * resource.
     */
    @NotEmpty(messageResId = R.string.reset_password_empty_msisdn)
    lateinit var etMsisdn: EditText

    @Inject
    internal lateinit var externalUrls: ExternalUrls
    @Inject
    internal lateinit var talvovioToast: TalvovioToast
    @Inject
    internal lateinit var presenter: ResetPasswordFirstStepPresenter

    lateinit var validationController: ValidationController

    lateinit var binding: ResetPasswordStep1Binding

    /**
     * Each dialog is created on first use and then reused, and it is shown only when it is not
     * already visible, so repeated taps or calls never stack copies.
     */
    private var progressDialog: LoadingDialog? = null
    private var errorDialog: AppDialog? = null
    private var confirmationDialog: AppDialog? = null

    /**
     * Tracks the user's answer from the confirmation dialog, yes or no, and leaves the app for the
     * web page only on yes.
     */
    fun onForgetPasswordConfirmed(proceed: Boolean) {
        trackEventWithValue(LegacyTrackedEvents.TAP_FORGET_PASSWORD, proceed)
        if (proceed) {
            openForgetPasswordUrl()
        }
    }

    internal fun openForgetPasswordUrl() {
        externalUrls.openUrl(this, getString(R.string.forget_password_url))
    }

    internal fun showResetByMailConfirmation() {
        trackEvent(LegacyTrackedEvents.TAP_RESET_PASSWORD_BY_MAIL)
        if (confirmationDialog == null) {
            val builder = AppDialogBuilder.forConfirmation(this, { onForgetPasswordConfirmed(true) }) { onForgetPasswordConfirmed(false) }
            builder.setCancelable(true)
            confirmationDialog = builder.build()
        }
        if (confirmationDialog != null && !confirmationDialog!!.isShowing) {
            confirmationDialog!!.show()
        }
    }

    /**
     * The presenter is called only when validation finds no errors. The text is sent exactly as
     * typed; the input filter set in onCreate has already limited which characters could be
     * entered.
     */
    internal fun submitMsisdn() {
        hideKeyboard()
        validationController.validate()
        if (!validationController.hasValidationErrors()) {
            presenter.requestConfirmationCode(etMsisdn.text.toString())
        }
    }

    override fun showProgress(shouldShow: Boolean) {
        if (shouldShow) {
            if (progressDialog == null) {
                progressDialog = LoadingDialog(this)
                progressDialog!!.setMessage(getString(R.string.progress_dialog_message))
                // Not cancelable, so the user cannot close it with back while a request runs. The
                // hide branch below does nothing if the dialog was never created.
                progressDialog!!.setCancelable(false)
            }
            if (progressDialog != null && !progressDialog!!.isShowing) {
                progressDialog!!.show()
            }
        } else {
            progressDialog?.dismiss()
        }
    }

    /**
     * Writes only into an empty field, so a number the user has already typed is never
     * overwritten.
     */
    override fun prefillMsisdn(msisdn: String) {
        if (etMsisdn.text.isEmpty()) {
            etMsisdn.setText(msisdn)
        }
    }

    /**
     * Clears the input and attaches the message to the field, so the error appears next to an
     * empty field.
     */
    override fun showValidationError(message: String) {
        etMsisdn.setText(null)
        val error = OccurredError()
        error.message = message
        validationController.setValidationError(etMsisdn, error)
    }

    /**
     * The message is fixed, so one dialog is built once and reused. Its positive button has no
     * listener and only closes it.
     */
    override fun showErrorDialog() {
        if (errorDialog == null) {
            val builder = AppDialogBuilder(this)
            builder.setTitle(R.string.error_dialog_header)
            builder.setMessageRes(R.string.error_dialog_message)
            builder.setPositiveButton(getString(R.string.dialog_positive), null)
            errorDialog = builder.build()
        }
        if (errorDialog != null && !errorDialog!!.isShowing) {
            errorDialog!!.show()
        }
    }

    /**
     * Sends the field's current text, which the second step reads back from EXTRA_MSISDN as the
     * number it shows and verifies.
     */
    override fun navigateToSecondStep() {
        val intent = Intent(this, ResetPasswordSecondStepActivity::class.java)
        intent.putExtra(ResetPasswordSecondStepActivity.EXTRA_MSISDN, etMsisdn.text.toString())
        startActivity(intent)
    }

    public override fun onBackPressed() {
        // Goes up to the login screen instead of the previous activity.
        navigateUpTo(Intent(this, LoginActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView<ResetPasswordStep1Binding>(this, R.layout.reset_password_step_1).also {
            this.binding = it
        }
        val toolbar = binding.toolbar
        initToolbarWithIcon(toolbar, R.drawable.ic_close_white)
        // Looked up by id and null-checked, so a layout without this button still works.
        val viaEmailButton = findViewById<Button>(R.id.reset_password_step_1_via_email)
        if (viaEmailButton != null) {
            DrawableUtils.setTintedIcon(viaEmailButton, R.drawable.ic_external_tintable, R.color.talvovio_primary)
            viaEmailButton.setOnClickListener { showResetByMailConfirmation() }
        }
        etMsisdn = binding.resetPasswordStep1MsisdnEditText
        // One filter array from the companion object is shared by every instance of this screen.
        etMsisdn.setFilters(inputFilters)
        binding.submitButton.setOnClickListener { submitMsisdn() }
        // Returning true consumes every editor action, such as the keyboard's done key, once the
        // submit has run.
        binding.resetPasswordStep1MsisdnEditText.setOnEditorActionListener { _, _, _ ->
            submitMsisdn()
            true
        }
        // etMsisdn is assigned above, so a prefill the presenter triggers here already has a field
        // to write into.
        presenter.start(this)
        validationController = ValidationController(this)
    }

    override fun onDestroy() {
        presenter.detachView()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // Only the home item does anything, yet every item is reported as handled.
        if (menuItem.itemId == android.R.id.home) {
            onBackPressed()
            hideKeyboard()
        }
        return true
    }

    override fun onPause() {
        hideKeyboard()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        etMsisdn.requestFocus()
    }

    /**
     * This screen opens without a signed-in session.
     */
    override fun requiresLogin(): Boolean {
        return false
    }

    companion object {
        private val inputFilters = arrayOf<InputFilter>(AllowedCharsFilter())
    }

}

/*
 * Runs the last step of a password reset, where the user types a new password and sends it with
 * the MSISDN and confirmation code from the launching intent. In onCreate the binding is set, the
 * password field is taken from it, the presenter is attached and live validation is set up;
 * validation results enable or disable the submit button. Submitting goes to the presenter, which
 * reports back through the view methods for progress, errors and success. The success dialog's
 * button asks the presenter to log in with the same password, and the two task-stack builders
 * start the screens shown after that.
 */
package de.talvovio.meincongstar.features.resetpassword

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.widget.EditText
import androidx.core.app.TaskStackBuilder
import androidx.databinding.DataBindingUtil
import com.mobsandgeeks.saripaar.Rule
import com.mobsandgeeks.saripaar.annotation.Length
import com.mobsandgeeks.saripaar.annotation.Pattern
import de.talvovio.meincongstar.databinding.ResetPasswordThirdStepBinding
import de.talvovio.meincongstar.features.biometrics.BiometricsHelper
import de.talvovio.meincongstar.features.contracts.ContractsActivity
import de.talvovio.meincongstar.features.login.LoginActivity
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.features.main.DashboardActivity
import de.talvovio.meincongstar.shared.ui.customviews.InputRulesLiveValidationView
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialog
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialogBuilder
import de.talvovio.meincongstar.shared.ui.dialogs.LoadingDialog
import de.talvovio.meincongstar.shared.ui.validation.OccurredError
import de.talvovio.meincongstar.shared.ui.validation.SufficientPasswordStrength
import de.talvovio.meincongstar.shared.ui.validation.ValidationController
import de.talvovio.meincongstar.shared.ui.validation.ValidationListener
import de.talvovio.penny.R
import javax.inject.Inject

class ResetPasswordThirdStepActivity : BaseActivity(), ResetPasswordThirdStepView {

    @Inject
    lateinit var presenter: ResetPasswordThirdStepPresenter

    @Inject
    lateinit var biometrics: BiometricsHelper

    lateinit var binding: ResetPasswordThirdStepBinding

    /**
     * Read from the intent on each access, so it is null whenever the extra is absent; the value
     * is passed on unchanged to the presenter.
     */
    private val confirmationCode: String? get() = intent.getStringExtra("RESET_PASSWORD_EXTRA_CONFIRMATION_CODE")

    private val msisdn: String? get() = intent.getStringExtra("RESET_PASSWORD_EXTRA_MSISDN")

    private var errorDialog: AppDialog? = null

    private var successDialog: AppDialog? = null

    private var progressDialog: LoadingDialog? = null

    /**
     * The field's rules are a length of 8 to 16, a pattern limiting which characters may appear,
     * and a strength check; each rule's message is empty.
     */
    @Length(min = 8, max = 16, message = "")
    @Pattern(regex = "^[a-zA-Z\\d\\Q\u00b0!\"\u00a7\$%&/()=?`^{}\u00b4+~#<>|;:,._-\u00b2\u00b3@\u00b5\u00fc\u00f6\u00e4\u00dc\u00d6\u00c4\u00df'*\\E]*\$", message = "")
    @SufficientPasswordStrength(message = "")
    lateinit var etNewPassword: EditText

    /**
     * Created in onCreate after etNewPassword is assigned, because setupValidation registers its
     * listener on that field.
     */
    lateinit var validationController: ValidationController

//        Views
//        ====================================================================================================================================================================================================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be set before the next steps read the toolbar, the edit text and the
        // button from it.
        binding = DataBindingUtil.setContentView(this, R.layout.reset_password_step_3)
        initToolbarWithIcon(binding.resetPasswordStep3Toolbar, R.drawable.ic_close_white)

        etNewPassword = binding.resetPasswordStep3PasswordEditText

        binding.resetPasswordStep3Button.setOnClickListener { submitNewPassword() }
        // Any editor action on the field submits, and returning true marks the action as handled.
        binding.resetPasswordStep3PasswordEditText.setOnEditorActionListener { v, actionId, event ->
            submitNewPassword()
            return@setOnEditorActionListener true
        }

        // Attached before the user can submit, so presenter callbacks reach this view; it is
        // detached in onDestroy.
        presenter.attachView(this)
        validationController = ValidationController(this)
        setupValidation()
    }

    override fun onDestroy() {
        // Dialogs still showing are dismissed before the presenter detaches and the activity is
        // destroyed, so no dialog window outlives it.
        errorDialog?.takeIf { it.isShowing }?.dismiss()
        successDialog?.takeIf { it.isShowing }?.dismiss()
        progressDialog?.takeIf { it.isShowing }?.dismiss()
        presenter.detachView()
        super.onDestroy()
    }

    private fun setupValidation() {
        // Validating on every edit keeps the button state in step with the current text.
        validationController.setValidateOnEachModification(true)
        validationController.setShowEmptyMessages(false)
        validationController.setCheckInvisibleFields(true)
        // The listener only toggles the submit button; error display is left to the controller.
        validationController.setValidationListener(etNewPassword, object : ValidationListener {
            override
            fun validationFailed(rules: List<Rule<*>>) {
                binding.resetPasswordStep3Button.isEnabled = false
            }

            override
            fun validationSucceeded() {
                binding.resetPasswordStep3Button.isEnabled = true
            }

        })
        // Running validation once at setup applies the listener to the empty field before any
        // typing.
        validationController.validate()
        binding.resetPasswordStep3InputRulesView.setType(InputRulesLiveValidationView.Type.PASSWORD.name)
        // The rules view starts from an empty password and is then fed the text after every change
        // below.
        binding.resetPasswordStep3InputRulesView.setPassword("")
        etNewPassword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                binding.resetPasswordStep3InputRulesView.setPassword(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    //        Actions
    //        ====================================================================================================================================================================================================

    internal fun submitNewPassword() {
        hideKeyboard()
        // Validation is run again here because the keyboard action can submit even while the
        // button is disabled.
        validationController.validate()
        if (!validationController.hasValidationErrors()) {
            // Only reached when validation leaves no errors; msisdn and confirmationCode may still
            // be null.
            presenter.submitNewPassword(this, msisdn, confirmationCode, etNewPassword.text.toString())
        }
    }


//        Navigation
//        ====================================================================================================================================================================================================

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // Only the home button navigates, but every menu item is reported as handled.
        if (menuItem.itemId == android.R.id.home) {
            navigateUpTo(Intent(this, LoginActivity::class.java))
        }
        return true
    }

    private fun navigateToFirstStep() {
        navigateUpTo(Intent(this, ResetPasswordFirstStepActivity::class.java))
    }

    /**
     * The stack is LoginActivity with ContractsActivity on top, and the contracts intent carries
     * SHOULD_RELOAD = true; this activity is finished before the stack is started.
     */
    override fun buildLoginTaskStack(taskStackBuilder: TaskStackBuilder) {
        taskStackBuilder.addNextIntent(Intent(this, LoginActivity::class.java))
        val contractsIntent = Intent(this, ContractsActivity::class.java)
        contractsIntent.putExtra("SHOULD_RELOAD", true)
        finish()
        taskStackBuilder.addNextIntent(contractsIntent)
        taskStackBuilder.startActivities()
    }

    /**
     * LoginActivity sits under DashboardActivity; unlike the login stack, this activity is not
     * finished here.
     */
    override fun buildDashboardTaskStack(taskStackBuilder: TaskStackBuilder) {
        taskStackBuilder.addNextIntent(Intent(this, LoginActivity::class.java))
        taskStackBuilder.addNextIntent(Intent(this, DashboardActivity::class.java))
        taskStackBuilder.startActivities()
    }

    //        UI
    //        ====================================================================================================================================================================================================
    override fun showSuccessDialog() {
        // Any success dialog already showing is dismissed first, so at most one is visible.
        successDialog?.takeIf { it.isShowing }?.dismiss()
        successDialog = AppDialogBuilder(this).apply {
            setTitle(R.string.reset_password_step_3_successful_dialog_title)
            setMessage(R.string.reset_password_step_3_successful_dialog_message)
            setPositiveButton(R.string.reset_password_step_3_successful_dialog_positive_button, object : AppDialogBuilder.DialogButtonListener {
                override fun onClicked(di: DialogInterface) {
                    // Logs in with the field's current text, which is the password just submitted.
                    presenter.loginWithNewPassword(this@ResetPasswordThirdStepActivity, msisdn, etNewPassword.text.toString())
                }

            })
            // Not cancelable, so the button is the only way past the dialog.
            setCancelable(false)
        }.build()
        successDialog?.show()
    }

    override fun logoutToLogin() {
        val loginIntent = Intent(this, LoginActivity::class.java)
        // CLEAR_TASK together with NEW_TASK removes the existing task, so the login screen starts
        // as the only activity.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(loginIntent)
    }


    override fun showProgress(shouldShow: Boolean) {
        if (shouldShow) {
            // The loading dialog is created once and reused on later calls.
            if (progressDialog == null) {
                progressDialog = LoadingDialog(this).apply {
                    setMessage(getString(R.string.progress_dialog_message))
                    setCancelable(false)
                }
            }
            if (progressDialog != null && !progressDialog!!.isShowing) {
                progressDialog!!.show()
            }
        } else {
            // Hiding dismisses the dialog but keeps the instance for the next time progress is
            // shown.
            progressDialog?.dismiss()
        }
    }

    override fun getHostActivity(): ResetPasswordThirdStepActivity {
        return this
    }

    override fun showError(message: String, restartFromStep1: Boolean) {
        errorDialog?.takeIf { it.isShowing }?.dismiss()
        errorDialog = AppDialogBuilder(this).apply {
            setTitle(R.string.error_dialog_header)
            setCancelable(false)
            setMessage(message)
            // With restartFromStep1 the button goes back to the first step; otherwise its listener
            // is null and it only closes the dialog.
            if (restartFromStep1) {
                setPositiveButton(getString(R.string.dialog_positive) ,object : AppDialogBuilder.DialogButtonListener {
                    override fun onClicked(di: DialogInterface) {
                        navigateToFirstStep()
                    }

                })
            } else {
                setPositiveButton(getString(R.string.dialog_positive), null)
            }
        }.build()
        errorDialog?.show()
    }

    override fun showFieldError(message: String) {
        // The rejected password is cleared before the presenter's message is set as the field's
        // validation error.
        etNewPassword.setText(null)
        validationController.setValidationError(etNewPassword, OccurredError().apply {
            this.message = message
        })
    }

    /**
     * Tells BaseActivity that this screen does not need a logged-in user.
     */
    override fun requiresLogin(): Boolean {
        return false
    }

    /**
     * Back skips the earlier reset steps and returns straight to the login screen.
     */
    override fun onBackPressed() {
        navigateUpTo(Intent(this, LoginActivity::class.java))
    }

    override fun onPause() {
        hideKeyboard()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The password field takes focus on each resume, while onPause hides the keyboard.
        etNewPassword.requestFocus()
    }


    companion object

}

/*
 * Runs the second screen of a password reset, where the user enters the confirmation code for the
 * msisdn passed in from the first step and the presenter verifies it. A countdown started in
 * onCreate shows the remaining block time. When it ends, the countdown reveals a button that
 * returns to the first step to request a new code. On every resume the presenter is asked to look
 * up a code, and a code handed back through fillConfirmationCode is entered and submitted without
 * a tap. A verified code leads to the third step, which receives both the msisdn and the code as
 * extras.
 */
package de.talvovio.meincongstar.features.resetpassword

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spanned
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import com.mobsandgeeks.saripaar.annotation.NotEmpty
import de.talvovio.meincongstar.databinding.ResetPasswordStep2Binding
import de.talvovio.meincongstar.features.login.LoginActivity
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialog
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialogBuilder
import de.talvovio.meincongstar.shared.ui.dialogs.LoadingDialog
import de.talvovio.meincongstar.shared.ui.validation.OccurredError
import de.talvovio.meincongstar.shared.ui.validation.ValidationController
import de.talvovio.meincongstar.shared.util.Clock
import de.talvovio.meincongstar.shared.util.TalvovioToast
import de.talvovio.meincongstar.shared.util.ResourceFormatter
import de.talvovio.penny.R
import javax.inject.Inject

class ResetPasswordSecondStepActivity : BaseActivity(), ResetPasswordSecondStepView {

    /**
     * Saripaar rule: validation fails while the code field is empty and reports the given message
     * resource.
     */
    @NotEmpty(messageResId = R.string.reset_password_step_2_validation_error)
    lateinit var etConfirmationCode: EditText

    @Inject
    internal lateinit var presenter: ResetPasswordSecondStepPresenter
    @Inject
    internal lateinit var clock: Clock
    @Inject
    internal lateinit var talvovioToast: TalvovioToast

    lateinit var validationController: ValidationController

    lateinit var binding: ResetPasswordStep2Binding
    /**
     * Assigned in startResetTimer and cancelled in onDestroy only if that assignment happened.
     */
    lateinit var countDownTimer: CountDownTimer

    private var errorDialog: AppDialog? = null
    private var progressDialog: LoadingDialog? = null

    /**
     * Null or empty codes are ignored. A non-empty code is placed into the field and submitted at
     * once through the same validation as a manual submit. The toast and tracking event happen
     * only when the code came from the clipboard.
     */
    override fun fillConfirmationCode(code: String, fromClipboard: Boolean) {
        if (!TextUtils.isEmpty(code)) {
            etConfirmationCode.setText(code)
            if (fromClipboard) {
                talvovioToast.show(this, getString(R.string.reset_password_stel_2_read_from_clipboard), Toast.LENGTH_SHORT)
                trackEvent(LegacyTrackedEvents.CONFIRMATION_CODE_COPIED_FROM_CLIPBOARD)
            }
            submitConfirmationCode()
        }
    }

    /**
     * Read from the launching intent on every access. If the extra is missing this is null, and
     * the null is passed on to the presenter and to the third step.
     */
    private val msisdn: String?
        get() = intent.getStringExtra(EXTRA_MSISDN)

    private fun startResetTimer() {
        // The resource is in milliseconds. For example, 60000 gives a first label of 60 (60000 /
        // 1000) and a CountDownTimer running 60000 ms that ticks every 1000 ms.
        val time = resources.getInteger(R.integer.reset_password_block_sms_timer)
        // Start moment for the early-finish check in onTick, which compares it against the
        // injected clock.
        val startTime = System.currentTimeMillis()
        val tvTimer = binding.resetPasswordStep2Timer
        tvTimer.text = formatTimerText(time / 1000)
        tvTimer.setVisibility(View.VISIBLE)
        countDownTimer = object : CountDownTimer(time.toLong(), 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Finish early once the block period has elapsed by the clock.
                if (clock.currentTimeMillis() > startTime + time) {
                    onFinish()
                    cancel()
                }
                // This still runs after an early finish, updating the label that onFinish just
                // hid. For example, millisUntilFinished 45500 shows 45.
                tvTimer.text = formatTimerText((millisUntilFinished / 1000).toInt())
            }

            // Swaps the countdown label for the button that leads back to step one to request a
            // new code.
            override fun onFinish() {
                tvTimer.visibility = View.GONE
                binding.resetPasswordStep2BackToStep1.visibility = View.VISIBLE
            }
        }
        countDownTimer.start()
    }

    private fun formatTimerText(remainingSeconds: Int): Spanned {
        // The same count is used both to pick the plural form and as the format argument.
        return ResourceFormatter.formatPlural(this, R.plurals.reset_password_step_2_timer, remainingSeconds, remainingSeconds)
    }

    internal fun submitConfirmationCode() {
        hideKeyboard()
        validationController.validate()
        if (!validationController.hasValidationErrors()) {
            val enteredMsisdn = msisdn
            // The msisdn may be null here if the intent lacked the extra.
            presenter.verifyConfirmationCode(this, enteredMsisdn, etConfirmationCode.text.toString())
        }
    }

    override fun showConfirmationError(message: String) {
        // Clears the input and attaches the message to the field, as the first step does for its
        // number.
        etConfirmationCode.setText(null)
        val error = OccurredError()
        error.message = message
        validationController.setValidationError(etConfirmationCode, error)
    }

    override fun showProgress(shouldShow: Boolean) {
        if (shouldShow) {
            if (progressDialog == null) {
                progressDialog = LoadingDialog(this)
                progressDialog!!.setMessage(getString(R.string.progress_dialog_message))
                // Not cancelable, so back cannot close it while verification runs. Hiding does
                // nothing if it was never created.
                progressDialog!!.setCancelable(false)
            }
            if (progressDialog != null && !progressDialog!!.isShowing()) {
                progressDialog!!.show()
            }
        } else {
            progressDialog?.dismiss()
        }
    }

    override fun showErrorDialog(message: String, finishOnDismiss: Boolean) {
        // Any earlier dialog is closed and a new one is built on each call, because the message
        // and the button's behavior differ per call. The dialog is not cancelable, so only its
        // positive button closes it, and with finishOnDismiss that button also closes this screen.
        errorDialog?.dismiss()
        errorDialog = null
        if (errorDialog == null) {
            val builder = AppDialogBuilder(this)
            builder.setTitle(R.string.error_dialog_header)
            builder.setMessage(message)
            builder.setCancelable(false)
            builder.setPositiveButton(getString(R.string.dialog_positive), object : AppDialogBuilder.DialogButtonListener {
                override fun onClicked(dialog: DialogInterface) {
                    if (finishOnDismiss) {
                        finish()
                    }
                }
            })
            errorDialog = builder.build()
        }
        if (errorDialog != null && !errorDialog!!.isShowing) {
            errorDialog!!.show()
        }
    }

    public override fun onBackPressed() {
        // Goes up to the login screen, skipping step one.
        navigateUpTo(Intent(this, LoginActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before startResetTimer, which reads the timer views from it.
        binding = DataBindingUtil.setContentView(this, R.layout.reset_password_step_2)
        etConfirmationCode = binding.resetPasswordStep2ConfirmationCodeEditText
        val toolBar = binding.toolbar
        initToolbarWithIcon(toolBar, R.drawable.ic_close_white)
        startResetTimer()
        // Whitespace is removed from the displayed number, for example "12 34 56" becomes
        // "123456". A missing msisdn is formatted as null.
        binding.resetPasswordStep2Description.text = getString(R.string.reset_password_step_2_description, msisdn?.replace("\\s".toRegex(), ""))
        binding.resetPasswordStep2BackToStep1.setOnClickListener {
            trackEvent(LegacyTrackedEvents.TAP_REQUEST_NEW_CONFIRMATION_CODE)
            // Finishing returns to step one, which remains in the back stack because it starts
            // this screen without finishing itself.
            finish()
        }
        binding.submitButton.setOnClickListener { submitConfirmationCode() }
        binding.resetPasswordStep2ConfirmationCodeEditText.setOnEditorActionListener { _, _, _ ->
            submitConfirmationCode()
            true
        }
        // The validator and the view are ready before the presenter is attached and can call back.
        validationController = ValidationController(this)
        presenter.attachView(this)
    }

    override fun onDestroy() {
        if (::countDownTimer.isInitialized) {
            // Stops the ticks so they no longer update views of a destroyed activity.
            countDownTimer.cancel()
        }
        presenter.detachView()
        super.onDestroy()
    }

    /**
     * Every menu item, not only home, is treated as closing the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        hideKeyboard()
        onBackPressed()
        return true
    }

    override fun onPause() {
        hideKeyboard()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        etConfirmationCode.requestFocus()
        // Runs on every resume, so coming back to this screen triggers another code lookup.
        presenter.lookUpConfirmationCode()
    }

    override fun requiresLogin(): Boolean {
        return false
    }

    override fun navigateToThirdStep() {
        val intent = Intent(this, ResetPasswordThirdStepActivity::class.java)
        // Passes on both values so the third step has the msisdn and the code it was verified
        // with.
        intent.putExtra(EXTRA_MSISDN, msisdn)
        intent.putExtra(EXTRA_CONFIRMATION_CODE, etConfirmationCode.text.toString())
        startActivity(intent)
    }

    companion object {
        /**
         * Step one writes EXTRA_MSISDN for this screen, and this screen writes both keys for the
         * third step.
         */
        const val EXTRA_MSISDN = "RESET_PASSWORD_EXTRA_MSISDN"
        const val EXTRA_CONFIRMATION_CODE = "RESET_PASSWORD_EXTRA_CONFIRMATION_CODE"
    }

}

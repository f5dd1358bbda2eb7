/*
 * An activity screen that takes the old password, a new password and its repetition, and hands the
 * change to an injected presenter, which reports back through the ChangePasswordView methods
 * implemented here. Rx text-change streams on the three fields enable the submit button and clear
 * stale field errors. Submitting checks locally that both new entries match before the presenter
 * is called. Two flags are shared across callbacks: returnedFromBackground, which makes the old
 * password get wiped once after the app comes back from the background, and blockBackAndUp, which
 * follows the pending state and blocks leaving the screen. Both flags survive recreation through
 * the saved instance state. The presenter is attached in onCreate once the binding exists, and it
 * is detached in onDestroy together with all subscriptions.
 */
package de.talvovio.meincongstar.features.changepassword

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import com.jakewharton.rxbinding.widget.RxTextView
import de.talvovio.meincongstar.databinding.ActivityChangePasswordBinding
import de.talvovio.meincongstar.features.biometrics.BiometricsHelper
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.shared.widget.text.SimpleTextWatcher
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.ui.customviews.InputRulesLiveValidationView
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialog
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialogBuilder
import de.talvovio.meincongstar.shared.util.AppInBackgroundTracker
import de.talvovio.meincongstar.shared.util.TalvovioToast
import de.talvovio.penny.R
import rx.Observable
import rx.functions.Func3
import rx.subscriptions.CompositeSubscription
import javax.inject.Inject

class ChangePasswordActivity :
    BaseActivity(),
    ChangePasswordView {

    /**
     * Assigned in onCreate from setContentView. Every view method reads it, so any access before
     * that throws because the property is lateinit.
     */
    lateinit var binding: ActivityChangePasswordBinding

    @Inject
    lateinit var presenter: ChangePasswordPresenter

    @Inject
    lateinit var biometrics: BiometricsHelper

    @Inject
    lateinit var appInBackgroundTracker: AppInBackgroundTracker

    @Inject
    lateinit var talvovioToast: TalvovioToast

    /**
     * Collects every Rx subscription made in onCreate, so onDestroy can unsubscribe them all at
     * once and no text-change callback runs against the binding afterwards.
     */
    private val subscriptions = CompositeSubscription()

    /**
     * Set in onResume from the tracker and restored from saved state. clearOldPasswordOnReturn
     * resets it to false, so the old password is cleared at most once per return.
     */
    private var returnedFromBackground: Boolean = false

    private var errorDialog: AppDialog? = null
    /**
     * Follows the pending flag passed to setPending. While it is true, back and toolbar-up show a
     * toast instead of leaving.
     */
    private var blockBackAndUp: Boolean = false
    /**
     * Once showGeneralError sets this, the text-change handlers no longer hide the general error
     * label when a field is edited.
     */
    var errorShown: Boolean = false

    /**
     * Exact, case-sensitive String comparison of the two new-password fields. For example, "abc"
     * against "abd" gives true, and two empty fields give false.
     */
    private val newPasswordDoNotMatch: Boolean
        get() {
            val pw1 = binding.changePasswordEditTextNewPassword.text.toString()
            val pw2 = binding.changePasswordEditTextNewPasswordRepetition.text.toString()
            return pw1 != pw2
        }

    /**
     * Negative button of the error dialog. After dismissing, the old password is wiped if the app
     * has returned from the background since the flag was last consumed.
     */
    private fun dismissNegativeDialog(dialog: DialogInterface) {
        dialog.dismiss()
        clearOldPasswordOnReturn()
    }

    /**
     * Runs at the start of each submit, so messages from an earlier attempt don't stay next to the
     * new result.
     */
    private fun clearInputErrors() {
        binding.changePasswordInputLayoutOldPassword.error = null
        binding.changePasswordInputLayoutNewPassword.error = null
        showError(false, null)
    }

    private fun submitPasswordChange() {
        presenter.changePassword(
            binding.changePasswordEditTextOldPassword.text.toString(),
            binding.changePasswordEditTextNewPassword.text.toString()
        )
    }

    /**
     * The mismatch check runs before any presenter call, so mismatching entries never reach the
     * presenter. Instead, focus moves to the repetition field and its layout shows the error.
     */
    fun onSubmitClicked() {
        clearInputErrors()
        if (newPasswordDoNotMatch) {
            binding.changePasswordInputLayoutNewPasswordRepetition.apply {
                requestFocus()
                error = getString(R.string.change_password_new_pwd_not_equal_repetition)
            }
        } else {
            submitPasswordChange()
        }
    }

    /**
     * Called from most presenter callbacks and from showError. Because the flag is reset right
     * after clearing, later calls in the same foreground period leave the field alone.
     */
    fun clearOldPasswordOnReturn() {
        if (returnedFromBackground) {
            clearOldPassword()
            returnedFromBackground = false
        }
    }

    /**
     * Hands the success message's string resource id to the caller under "res_id" with RESULT_OK,
     * then closes the screen.
     */
    override fun onChangeSuccess() {
        val resultIntent = Intent()
        resultIntent.putExtra(
            "res_id",
            R.string.change_password_change_success
        )
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    override fun showOldPasswordError(message: String) {
        binding.changePasswordEditTextOldPassword.requestFocus()
        binding.changePasswordInputLayoutOldPassword.error = message
        clearOldPasswordOnReturn()
    }

    override fun clearOldPassword() {
        binding.changePasswordEditTextOldPassword.setText(null)
    }

    override fun showUsername(username: String) {
        binding.changePasswordInputRules.setUserName(username)
        binding.changePasswordUsernameValue.text = username
        binding.changePasswordUsernameLabel.visibility = View.VISIBLE
        binding.changePasswordUsernameValue.visibility = View.VISIBLE
    }

    /**
     * The dialog cannot be cancelled. Retry resubmits the current field contents straight to the
     * presenter, and the negative button dismisses it. The dialog is kept in errorDialog so
     * onResume can tell whether it is still showing.
     */
    override fun showErrorDialog() {
        val builder = AppDialogBuilder(this).apply {
            setMessage(getString(R.string.error_dialog_message))
            setTitle(getString(R.string.error_dialog_header))
            setCancelable(false)
            setPositiveButton(getString(R.string.dialog_retry)) { _ -> submitPasswordChange() }
            setNegativeButton(getString(R.string.dialog_negative)) { dialog ->
                dismissNegativeDialog(dialog)
            }
        }
        errorDialog = builder.build().apply { show() }
    }

    override fun hideUsername() {
        binding.changePasswordUsernameLabel.visibility = View.GONE
        binding.changePasswordUsernameValue.visibility = View.GONE
    }

    /**
     * Also reached from every toolbar menu item through onOptionsItemSelected, so blocking covers
     * the up button as well.
     */
    override fun onBackPressed() {
        if (blockBackAndUp) {
            talvovioToast.show(
                this,
                getString(R.string.change_password_back_navigation_blocked),
                Toast.LENGTH_SHORT
            )
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding is stored before presenter.attach and before any listener is installed,
        // because all of them read it.
        DataBindingUtil.setContentView<ActivityChangePasswordBinding>(
            this,
            R.layout.activity_change_password
        )
            .also { binding = it }
        presenter.attach(this)

        initToolbar(binding.changePasswordToolbar)

        binding.changePasswordSubmitButton.setOnClickListener { onSubmitClicked() }
        val oldPasswordObservable = RxTextView.textChanges(binding.changePasswordEditTextOldPassword)
        val credentialsObserv = RxTextView.textChanges(binding.changePasswordEditTextNewPassword)
        val credentialsRepeatObserv =
            RxTextView.textChanges(binding.changePasswordEditTextNewPasswordRepetition)
        // the submit button stays disabled while any of the fields is empty
        val submitObserv = Observable.combineLatest(
            oldPasswordObservable,
            credentialsObserv,
            credentialsRepeatObserv,
            BlankPasswordCheck()
        ).subscribe {
            // BlankPasswordCheck returns true when any field is empty, so the value is negated.
            // For example, old "x", new "" and repetition "y" give true, which disables the
            // button. combineLatest emits only after all three fields have emitted once.
            binding.changePasswordSubmitButton.isEnabled = !it
        }
        subscriptions.add(submitObserv)

        // Restores both flags after recreation. On a first start they stay false.
        if (savedInstanceState != null) {
            returnedFromBackground =
                savedInstanceState.getBoolean(RETURNED_FROM_BACKGROUND_KEY, false)
            blockBackAndUp = savedInstanceState.getBoolean(BLOCK_BACK_AND_UP_KEY, false)
        }

        // clear errors on new password editText if text got changed
        subscriptions.add(RxTextView.textChangeEvents(binding.changePasswordEditTextNewPassword)
            .skip(1)
            .subscribe {
                // before() is the number of replaced characters and count() the number inserted.
                // Typing one character gives 0 and 1, so errors are cleared. A change replacing n
                // characters with n others leaves errors in place. skip(1) drops the event emitted
                // on subscription.
                if (it.before() != it.count()) {
                    if (!errorShown) {
                        showError(false, null)
                    }
                    // Errors on both new-password layouts are cleared, since editing the new
                    // password makes a mismatch message on the repetition field outdated.
                    binding.changePasswordInputLayoutNewPassword.apply {
                        if (isErrorEnabled) {
                            setErrorEnabled(false)
                            error = null
                        }
                    }
                    binding.changePasswordInputLayoutNewPasswordRepetition.apply {
                        if (isErrorEnabled) {
                            setErrorEnabled(false)
                            error = null
                        }
                    }
                }
            })

        // clear errors on old password editText if text got changed
        subscriptions.add(RxTextView.textChangeEvents(binding.changePasswordEditTextOldPassword)
            .subscribe {
                if (it.before() != it.count()) {
                    if (!errorShown) {
                        showError(false, null)
                    }
                    binding.changePasswordInputLayoutOldPassword.apply {
                        if (isErrorEnabled) {
                            setErrorEnabled(false)
                            error = null
                        }
                    }
                }
            })

        // clear errors on new password repetition editText if text got changed
        subscriptions.add(RxTextView.textChangeEvents(binding.changePasswordEditTextNewPasswordRepetition)
            .skip(1)
            .subscribe {
                if (it.before() != it.count()) {
                    if (!errorShown) {
                        showError(false, null)
                    }
                    binding.changePasswordInputLayoutNewPasswordRepetition.apply {
                        if (isErrorEnabled) {
                            setErrorEnabled(false)
                            error = null
                        }
                    }
                }
            })

        // The rules view starts with an empty password and then gets the new-password text after
        // each edit through the watcher below.
        binding.changePasswordInputRules.setType(InputRulesLiveValidationView.Type.PASSWORD.name)
        binding.changePasswordInputRules.setPassword("")
        binding.changePasswordEditTextNewPassword.addTextChangedListener(object : SimpleTextWatcher() {

            override fun afterTextChanged(editable: Editable) {
                binding.changePasswordInputRules.setPassword(editable.toString())
            }
        })
    }

    /**
     * Subscriptions are stopped before the presenter is detached, so no stream callback runs into
     * a detached presenter state.
     */
    override fun onDestroy() {
        subscriptions.unsubscribe()
        presenter.detach()
        super.onDestroy()
    }

    /**
     * Every menu item, toolbar-up included, is treated as back, which keeps the pending-state
     * blocking in one place.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return true
    }

    override fun onResume() {
        // check whether the app is coming back from the background
        returnedFromBackground = appInBackgroundTracker.wasInBackground()
        super.onResume()

        // only call clear old password if nothing else is on top
        val alreadyShowingDialog = errorDialog != null && errorDialog!!.isShowing
        // While a dialog is showing or a request is pending, clearing is skipped. The flag stays
        // true, so the next callback that calls clearOldPasswordOnReturn does the clearing
        // instead.
        if (!alreadyShowingDialog && !presenter.hasPendingRequest()) {
            clearOldPasswordOnReturn()
        }
    }

    // keep the background and back-blocking flags when the activity is recreated
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(RETURNED_FROM_BACKGROUND_KEY, returnedFromBackground)
        outState.putBoolean(BLOCK_BACK_AND_UP_KEY, blockBackAndUp)
    }

    override fun showGeneralError(message: String) {
        errorShown = true
        showError(true, message)
        clearOldPasswordOnReturn()
    }

    override fun showErrorMessage(message: String) {
        showError(true, message)
    }

    /**
     * Disables all three input layouts and swaps the submit button for the progress bar.
     * blockBackAndUp takes the same value and is saved across recreation.
     */
    override fun setPending(pending: Boolean) {
        blockBackAndUp = pending
        listOf(
            binding.changePasswordInputLayoutOldPassword,
            binding.changePasswordInputLayoutNewPassword,
            binding.changePasswordInputLayoutNewPasswordRepetition
        ).forEach {
            it.isEnabled = !pending
        }
        binding.changePasswordSubmitButton.visibility = if (pending) {
            View.GONE
        } else {
            View.VISIBLE
        }
        binding.changePasswordProgressBar.visibility = if (pending) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * The repetition field is emptied so both new entries must be typed again. Its watcher then
     * clears any repetition error.
     */
    override fun showNewPasswordError(message: String) {
        binding.changePasswordEditTextNewPassword.requestFocus()
        binding.changePasswordInputLayoutNewPassword.error = message
        binding.changePasswordEditTextNewPasswordRepetition.setText(null)
        clearOldPasswordOnReturn()
    }

    /**
     * Every call, including hiding the label, first consumes a pending background return, so even
     * the text-change handlers can wipe the old password.
     */
    override fun showError(shouldShow: Boolean, message: String?) {
        clearOldPasswordOnReturn()
        if (shouldShow) {
            binding.changePasswordError.apply {
                text = message
                visibility = View.VISIBLE
                requestFocus()
            }
        } else {
            binding.changePasswordError.apply {
                text = null
                visibility = View.GONE
            }
        }
    }

    /**
     * safeUsername is passed on as the event's value.
     */
    override fun trackTapChangePassword(safeUsername: Boolean) {
        trackEventWithValue(LegacyTrackedEvents.TAP_CHANGE_PASSWORD, safeUsername)
    }

    companion object {

        private const val RETURNED_FROM_BACKGROUND_KEY = "RETURNED_FROM_BACKGROUND"
        private const val BLOCK_BACK_AND_UP_KEY = "BLOCK_BACK_AND_UP_BUTTON"

        /**
         * Feeds the submit-button stream. It gives true when at least one field has length zero. A
         * whitespace-only entry such as "  " counts as filled.
         */
        private class BlankPasswordCheck : Func3<CharSequence, CharSequence, CharSequence, Boolean> {

            override fun call(old: CharSequence, newPw: CharSequence, newPwRep: CharSequence): Boolean {
                return old.isEmpty() || newPw.isEmpty() || newPwRep.isEmpty()
            }
        }
    }

    /**
     * Returns this activity itself for callers that need it as a BaseActivity.
     */
    override fun asBaseActivity(): BaseActivity = this
}

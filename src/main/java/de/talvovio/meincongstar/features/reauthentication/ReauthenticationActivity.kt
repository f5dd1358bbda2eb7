/*
 * Screen that asks a signed-in user to confirm identity again, either by a typed password or by a
 * biometric prompt that yields a decrypted password. Both paths, and credentials delivered by the
 * credential store, end in presenter.login with the matching LoginType. The presenter then reports
 * back through the view callbacks: a password error, a retry or cancel dialog, or a progress
 * indicator. onCreate must finish wiring the views and the validation controller before the
 * presenter is attached. onDestroy releases the presenter, the Rx subscriptions and the progress
 * dialog.
 */
package de.talvovio.meincongstar.features.reauthentication

import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import com.mobsandgeeks.saripaar.annotation.NotEmpty
import de.talvovio.meincongstar.databinding.ReauthenticateBinding
import de.talvovio.meincongstar.features.biometrics.BiometricsBindings
import de.talvovio.meincongstar.features.biometrics.BiometricsHelper
import de.talvovio.meincongstar.features.biometrics.CredentialStore
import de.talvovio.meincongstar.features.login.LoginType
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialog
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialogBuilder
import de.talvovio.meincongstar.shared.ui.dialogs.LoadingDialog
import de.talvovio.meincongstar.shared.ui.validation.EnableIfAllValid
import de.talvovio.meincongstar.shared.ui.validation.OccurredError
import de.talvovio.meincongstar.shared.ui.validation.ValidationController
import de.talvovio.penny.R
import rx.functions.Action0
import rx.functions.Action1
import rx.subscriptions.CompositeSubscription
import timber.log.Timber
import javax.inject.Inject

class ReauthenticationActivity : BaseActivity(), ReauthenticationView {

    /**
     * Assigned from the binding in onCreate rather than injected, so any access before onCreate
     * throws.
     */
    @NotEmpty
    lateinit var etPassword: EditText
    @EnableIfAllValid
    lateinit var passwordButton: Button
    @Inject lateinit var presenter: ReauthenticationPresenter
    @Inject lateinit var biometricsHelper: BiometricsHelper
    @Inject lateinit var credentialStore: CredentialStore
    /**
     * Lateinit and created in onCreate before the presenter is attached, so showPasswordError can
     * rely on it being set.
     */
    private lateinit var validationController: ValidationController
    private var dialog: AppDialog? = null
    private var progressDialog: LoadingDialog? = null
    lateinit var binding : ReauthenticateBinding
    /**
     * Collects the biometric prompt subscription and the field binding so that onDestroy can
     * cancel both together.
     */
    private val disposables = CompositeSubscription()

    /**
     * Does nothing below API 23. On success the decrypted password goes to the presenter as a
     * biometric login, and failures are only logged.
     */
    private fun startBiometricAuthentication() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            disposables.add(biometricsHelper.authenticate(this)
                    .subscribe(
                            { decryptedPassword -> loginWithDecryptedPassword(decryptedPassword) },
                            ReauthenticationErrorLogger
                    ))
    }

    /**
     * Stateless singleton reused for every biometric subscription. Errors are logged at debug
     * level and otherwise swallowed, so the user can still type the password.
     */
    private object ReauthenticationErrorLogger : Action1<Throwable> {
        override fun call(throwable: Throwable) {
            Timber.d(throwable)
        }
    }

    private fun retryAuthentication() {
        presenter.retry()
    }

    fun loginWithDecryptedPassword(decryptedPassword: String?) {
        presenter.login(decryptedPassword, LoginType.BIOMETRICS)
    }

    fun loginWithTypedPassword() {
        presenter.login(etPassword.text.toString(), LoginType.CLASSIC)
    }

    override fun showPasswordError() {
        validationController.setValidationError(etPassword, OccurredError().apply { messageResId = R.string.reauthentication_failed })
    }

    /**
     * Builds a new dialog on every call and replaces the stored reference. It cannot be cancelled,
     * so only Retry or the negative button closes it, and the negative button also cancels the
     * presenter and closes the screen.
     */
    override fun showErrorDialog() {
        val builder = AppDialogBuilder(activity)
        builder.setMessage(getString(R.string.error_dialog_message))
        builder.setTitle(getString(R.string.error_dialog_header))
        builder.setCancelable(false)

        builder.setPositiveButton(getString(R.string.dialog_retry)) { retryAuthentication() }
        builder.setNegativeButton(getString(R.string.dialog_negative)) {
            presenter.cancel()
            finish()
        }
        dialog = builder.build()
        if (dialog != null && !dialog!!.isShowing) dialog?.show()
    }

    /**
     * The loading dialog is created and shown once, then reused. A later true shows it again if it
     * is hidden, and false only dismisses it, so the instance survives for the next call.
     */
    override fun showProgress(shouldShow: Boolean) {
        if (shouldShow) {
            if (progressDialog == null) {
                progressDialog = LoadingDialog(activity)
                progressDialog?.setMessage(resources.getString(R.string.reauthentication_progress_dialog_message))
                progressDialog?.setCancelable(false)
                progressDialog?.setCanceledOnTouchOutside(false)
                progressDialog?.show()
            }
            if (progressDialog != null && !progressDialog!!.isShowing) progressDialog?.show()
        } else {
            progressDialog?.dismiss()
        }
    }

    override fun getBaseActivity(): BaseActivity {
        return activity
    }

    val activity: ReauthenticationActivity
        get() = this

    /**
     * Cancels the presenter's pending work before the default back handling closes the screen.
     */
    override fun onBackPressed() {
        presenter.cancel()
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.reauthenticate)
        setupToolbar(binding.toolbar)

        // The intent may carry a string resource ID for the info text, and the default text is
        // used when the extra is absent.
        val text = getString(intent.getIntExtra(REAUTHENTICATION_INFO_TEXT_ID, R.string.reauthenticate_info_text))
        binding.reauthenticateInfo.setText(text, TextView.BufferType.SPANNABLE)

        etPassword = binding.reauthenticatePassword
        etPassword.requestFocus()

        passwordButton = binding.reauthenticateConfirmButton
        passwordButton.setOnClickListener { loginWithTypedPassword() }

        validationController = ValidationController(this)

        // Attached only after the views and the validation controller exist, since presenter
        // callbacks touch them.
        presenter.attachView(this)

        disposables.add(BiometricsBindings.bind(etPassword, Action0 { startBiometricAuthentication() }, biometricsHelper.biometricsEnabled()))
        // Logs in straight away with whatever credentials the store emits, passing on their login
        // type, but skips a null or empty password.
        credentialStore.observeCredentials(this) { _, password, _, loginType ->
            if (password.isNullOrEmpty().not()) {
                presenter.login(password, loginType)
            }
        }
    }

    override fun onDestroy() {
        presenter.destroy()
        disposables.unsubscribe()
        // Dismissed here so the dialog does not outlive the activity window.
        progressDialog?.dismiss()
        super.onDestroy()
    }

    /**
     * Returns true for every item. The Up button is sent through onBackPressed so the presenter is
     * cancelled there too.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }

        return true
    }

    companion object {
        const val REAUTHENTICATION_INFO_TEXT_ID = "REAUTHENTICATION_INFO_TEXT"
    }
}

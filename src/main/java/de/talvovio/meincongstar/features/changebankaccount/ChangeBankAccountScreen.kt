/*
 * A screen for editing the user's bank account, driven by ChangeBankAccountViewModel through a
 * data binding. onCreate inflates the binding, binds the view model, links the progress dialog to
 * isLoading and observes errorState. Each non-null error is drawn as a dialog in a Compose view,
 * and its buttons retry the request or leave the screen. The done menu action runs
 * changeBankAccount only when validation passes. Content and toolbar read the binding, so they
 * depend on onCreate having run first.
 */
package de.talvovio.meincongstar.features.changebankaccount

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.activity.ComponentActivity
import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf

import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.dialog.FairThemeDialog
import de.talvovio.meincongstar.core.ui.dialogs.TalvovioProgressDialog
import de.talvovio.meincongstar.core.util.observeWithLifecycle

import de.talvovio.penny.R

import de.talvovio.libs.navigation.NavController as Navigator
import javax.inject.Inject
import obfuscated.ChangeBankAccountBinding
import obfuscated.ScreenLifecycleOwner as LifecycleHost
import obfuscated.NoOpActionModeCallback
import obfuscated.ScreenState
import obfuscated.UiDialogHelper
import obfuscated.hideKeyboard

/**
 * A screen for changing the user's bank account.
 */
class ChangeBankAccountScreen(arguments: Bundle) : BaseScreen(arguments) {

    @Inject
    lateinit var navigator: Navigator

    @Inject
    lateinit var dialogHelper: UiDialogHelper

    /**
     * Assigned in onCreate; reading it earlier, for example from Content or toolbar, throws
     * because it is lateinit.
     */
    lateinit var binding: ChangeBankAccountBinding

    private val changeBankAccountViewModel: ChangeBankAccountViewModel  by viewModels<ChangeBankAccountViewModel>()

    override fun onCreateOptionsMenu(menu: Menu) {
        activity.menuInflater.inflate(R.menu.change_bank_account, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home item is handled the same way as a back press, through handleBack.
            android.R.id.home -> handleBack()
            R.id.action_edit_bank_account_done -> {
                // The keyboard is hidden before validation, whatever the result of that validation
                // turns out to be.
                activity.hideKeyboard()

                // The request is sent only when validateAll returns true; when it fails, this
                // handler does nothing further.
                if (changeBankAccountViewModel.validator.validateAll()) changeBankAccountViewModel.changeBankAccount()
            }
        }
        // Returning true for every item, including ids not matched above, marks each selection as
        // handled here.
        return true
    }

    override fun onHide() {
        // The window is set secure when the screen is hidden and set back to non-secure in
        // onResume.
        setSecureWindow(true)
    }

    override fun onResume() {
        setSecureWindow(false)
        tracking.trackView(Tracking.ViewEvent(listOf("profil", "bankverbindung-aendern")))
    }

    override fun onCreate(
        activity: ComponentActivity,
        lifecycleOwner: LifecycleHost,
        screenState: ScreenState
    ) {
        super.onCreate(activity, lifecycleOwner, screenState)
        binding = ChangeBankAccountBinding.inflate(inflater, null, false)

        binding.bind(changeBankAccountViewModel)
        // The lifecycle owner lets the binding observe the view model's observable values while
        // the screen is active.
        binding.setLifecycleOwner(lifecycleOwner)

        TalvovioProgressDialog.observeProgressDialog(activity, changeBankAccountViewModel.isLoading, lifecycleOwner)

        changeBankAccountViewModel.errorState.observeWithLifecycle(lifecycleOwner) {
            if (it != null) {
                // The dialog's visibility starts from isErrorShown at the moment the error
                // arrives. This state belongs to each new error, and every non-null error replaces
                // the Compose content.
                val showErrorDialog = mutableStateOf(changeBankAccountViewModel.isErrorShown.value)
                setContent(binding.composeErrorView) {
                    if (showErrorDialog.value) {
                        FairThemeDialog(
                            it.message,
                            title = R.string.error_dialog_header,
                            confirmTextId = if (it.allowRetry) R.string.dialog_retry else R.string.dialog_positive,
                            onConfirm = {
                                if (it.allowRetry) {
                                    // When retry is allowed, confirm hides the dialog and sends
                                    // the same request again; otherwise it hides the dialog and
                                    // leaves the screen.
                                    showErrorDialog.value = false
                                    changeBankAccountViewModel.changeBankAccount()
                                } else {
                                    showErrorDialog.value = false
                                    handleBack()
                                }
                            },
                            onCancel = {
                                if (it.allowRetry) {
                                    // Cancel acts only when retry is allowed, and then it leaves
                                    // the screen; for errors that cannot be retried it does
                                    // nothing.
                                    showErrorDialog.value = false
                                    handleBack()
                                }
                            },
                            onDismiss = { changeBankAccountViewModel.errorState.value = null }
                        )
                    }
                }
            }
        }

        // The IBAN field's text selection action mode uses NoOpActionModeCallback instead of the
        // default callback.
        binding.changeBankAccountIbanValue.setCustomSelectionActionModeCallback(NoOpActionModeCallback())
    }

    @Composable
    override fun Content() {
        // The view tree inflated in onCreate is hosted inside the Compose content.
        LegacyView(view = binding.root)
    }

    override val toolbar: Toolbar
        get() = binding.changeBankAccountToolbar

    override val toolbarTitle: String
        get() = getString(R.string.change_bank_account_title)
}

package de.talvovio.meincongstar.features.changebankaccount

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf

import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.dialog.FairThemeDialog
import de.talvovio.meincongstar.core.ui.dialogs.LoadingDialog
import de.talvovio.meincongstar.core.util.observeWithLifecycle

import de.talvovio.penny.R

import obfuscated.ChangeBankAccountBinding
import obfuscated.DialogOwner
import obfuscated.Inject
import obfuscated.LifecycleHost
import obfuscated.Navigator
import obfuscated.NoOpActionModeCallback
import obfuscated.ScreenState
import obfuscated.UiDialogHelper

/**
 * A screen for changing the user's bank account.
 */
class ChangeBankAccountScreen(arguments: Bundle) : BaseScreen(arguments) {

    @Inject
    lateinit var navigator: Navigator

    @Inject
    lateinit var dialogHelper: UiDialogHelper

    lateinit var binding: ChangeBankAccountBinding

    private val changeBankAccountViewModel: ChangeBankAccountViewModel  by viewModels<ChangeBankAccountViewModel>()

    override fun onCreateOptionsMenu(menu: Menu) {
        activity.menuInflater.inflate(R.menu.change_bank_account, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> navigateBack()
            R.id.action_edit_bank_account_done -> {
                hideKeyboard()

                // The change is sent only when the validator passes. Invalid input keeps the
                // screen open.
                if (changeBankAccountViewModel.validator.isValid()) changeBankAccountViewModel.changeBankAccount()
            }
        }
        // Every item counts as handled, including ids not matched above.
        return true
    }

    override fun onHide() {
        secureWindow = true
    }

    override fun onResume() {
        secureWindow = false
        tracking.trackScreen(listOf("profil", "bankverbindung-aendern"))
    }

    override fun onCreate(
        activity: ComponentActivity,
        lifecycleOwner: LifecycleHost,
        screenState: ScreenState
    ) {
        super.onCreate(activity, lifecycleOwner, screenState)
        // Inflated without a parent. Content attaches the root, and getToolbar and Content need
        // this binding to be set first.
        binding = ChangeBankAccountBinding.inflate(inflater, null, false)

        binding.bind(changeBankAccountViewModel)
        binding.setLifecycleOwner(lifecycleOwner)

        (LoadingDialog.Companion).bind(
        activity,
            changeBankAccountViewModel.isLoading,
        lifecycleOwner as DialogOwner)

        changeBankAccountViewModel.errorState.observeWithLifecycle(lifecycleOwner) {
            if (it != null) {
                // A per-error flag seeded from isErrorShown. Closing the dialog hides only this
                // instance, and the next non-null error builds new content.
                val showErrorDialog = mutableStateOf(changeBankAccountViewModel.isErrorShown.value)
                setComposeContent(binding.composeErrorView) {
                    if (showErrorDialog.value) {
                        FairThemeDialog(
                            it.message,
                            title = R.string.error_dialog_header,
                            positiveText = if (it.allowRetry) R.string.dialog_retry else R.string.dialog_positive,
                            onPositiveClicked = {
                                if (it.allowRetry) {
                                    // Hidden before retrying, so a failed retry shows its own
                                    // dialog instead of reusing this one.
                                    showErrorDialog.value = false
                                    changeBankAccountViewModel.changeBankAccount()
                                } else {
                                    showErrorDialog.value = false
                                    navigateBack()
                                }
                            },
                            onNegativeClicked = {
                                if (it.allowRetry) {
                                    // The negative action leaves the screen only for retryable
                                    // errors. Otherwise it does nothing.
                                    showErrorDialog.value = false
                                    navigateBack()
                                }
                            },
                            onCancel = { changeBankAccountViewModel.errorState.value = null },
                            isClustered = false
                        )
                    }
                }
            }
        }

        // Only the IBAN field gets this selection callback. Other inputs keep the default
        // selection actions.
        binding.changeBankAccountIbanValue.setCustomSelectionActionModeCallback(NoOpActionModeCallback())
    }

    @Composable
    override fun Content() {
        LegacyView(view = binding.root)
    }

    override fun getToolbar() = binding.changeBankAccountToolbar

    override fun getTitle(): String = getString(R.string.change_bank_account_title)
}

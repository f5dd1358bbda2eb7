/*
 * Shows the data-bound LegiPin layout, lets the user switch an edit mode from the toolbar, and
 * reacts to state published by LegiPinViewModel. onCreate inflates the binding, attaches the view
 * model and registers observers. Changes to canEdit and isEditing rebuild the toolbar menu.
 * nextViewAction shows a toast, closes the screen or hides the keyboard. errorPopUp renders a
 * Compose dialog into composeErrorView. The view model owns all the state; the screen only reads
 * it, except that it resets handled actions and pop-ups to NONE. binding must be assigned in
 * onCreate before toolbar or Content is read.
 */
package de.talvovio.meincongstar.features.legipin

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.ContextCompat
import de.talvovio.penny.R
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.dialog.ErrorRetryDialog
import de.talvovio.meincongstar.core.ui.components.fairtheme.dialog.FairThemeDialog
import de.talvovio.meincongstar.core.ui.dialogs.TalvovioProgressDialog
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import de.talvovio.meincongstar.shared.util.TalvovioToast
import javax.inject.Inject
import obfuscated.LegiPinBinding
import obfuscated.ScreenLifecycleOwner as LifecycleOwner
import obfuscated.NoOpActionModeCallback
import obfuscated.hideKeyboard
import obfuscated.ScreenState

class LegiPinScreen(arguments: Bundle) : BaseScreen(arguments) {

    override val toolbarTitle: String
        get() = getString(R.string.legi_pin_title)
    override val toolbar: Toolbar
        get() = binding.legiPinToolbar

    @Inject
    lateinit var talvovioToast: TalvovioToast

    /**
     * Set only in onCreate; reading it earlier, for example through toolbar, throws because it is
     * lateinit.
     */
    lateinit var binding: LegiPinBinding
    val viewModel: LegiPinViewModel by viewModels()

    /**
     * While editing, back only leaves edit mode; the screen closes on a second back press once
     * isEditing is false.
     */
    override fun handleBack() {
        if (viewModel.isEditing.value) {
            viewModel.setEditing(false)
        } else {
            super.handleBack()
        }
    }

    /**
     * Called repeatedly by the canEdit and isEditing observers, so the menu is cleared first to
     * avoid stacking duplicate items. With canEdit true and isEditing false, the enabled edit icon
     * shows and save is hidden. With isEditing true, edit is hidden and save is shown.
     */
    override fun onCreateOptionsMenu(menu: Menu) {
        menu.clear()
        activity.menuInflater.inflate(R.menu.legi_pin, menu)
        val editMenuItem = menu.findItem(R.id.action_edit_legi_pin)
        val saveMenuItem = menu.findItem(R.id.action_done_legi_pin)
        if (viewModel.canEdit.value && !viewModel.isEditing.value) {
            editMenuItem.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_mode_edit_enabled))
        } else {
            editMenuItem.setIcon(ContextCompat.getDrawable(activity, R.drawable.ic_mode_edit_disabled))
        }
        editMenuItem.isVisible = !viewModel.isEditing.value
        saveMenuItem.isVisible = viewModel.isEditing.value
    }

    /**
     * Returns true for every item, including ids not listed. The home item calls super.handleBack
     * directly, skipping the editing check in handleBack, so it closes the screen even in edit
     * mode.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_edit_legi_pin -> {
                viewModel.setEditing(true)
            }
            R.id.action_done_legi_pin -> {
                viewModel.changeLegiPin()
            }
            android.R.id.home -> {
                super.handleBack()
            }
        }
        return true
    }

    override fun onHide() {
        activity.hideKeyboard()
        // setSecureWindow is set to true here and back to false in onResume.
        setSecureWindow(true)
    }

    override fun onCreate(activity: ComponentActivity, lifecycle: LifecycleOwner, state: ScreenState) {
        super.onCreate(activity, lifecycle, state)
        binding = LegiPinBinding.inflate(inflater)
        binding.lifecycleOwner = lifecycle
        binding.viewModel = viewModel
        val toolbar = binding.legiPinToolbar

        // Shows or hides the progress dialog according to viewModel.progressCounter.
        TalvovioProgressDialog.observeProgressDialog(activity, viewModel.progressCounter, lifecycle)

        // Both canEdit and isEditing feed the menu's icon and visibility, so a change to either
        // one rebuilds the menu.
        viewModel.canEdit.observeWithLifecycle(lifecycle) {
            onCreateOptionsMenu(toolbar.menu)
        }

        viewModel.isEditing.observeWithLifecycle(lifecycle) {
            onCreateOptionsMenu(toolbar.menu)
        }

        viewModel.nextViewAction.observeWithLifecycle(lifecycle) { action ->
            when (action) {
                LegiPinViewModel.NextViewAction.LEGI_PIN_CHANGED -> {
                    talvovioToast.show(this.activity, getString(R.string.legi_pin_change_pin_success), 1)
                }
                LegiPinViewModel.NextViewAction.FINISH -> {
                    super.handleBack()
                }
                LegiPinViewModel.NextViewAction.HIDE_KEYBOARD -> {
                    activity.hideKeyboard()
                }
                else -> {}
            }
            // Resetting to NONE after each action stops it from being handled again. If the
            // observer then fires with NONE, the else branch ignores it.
            viewModel.nextViewAction.value = LegiPinViewModel.NextViewAction.NONE
        }

        viewModel.errorPopUp.observeWithLifecycle(lifecycle) { errorPopUp ->
            when (errorPopUp) {
                LegiPinViewModel.ErrorPopUp.CHANGE_PIN -> {
                    // A local copy seeded from viewModel.dialogVisible. Dismissing the dialog
                    // changes only this copy and errorPopUp, not the view model's dialogVisible.
                    val dialogVisible = mutableStateOf(viewModel.dialogVisible.value)

                    setContent(binding.composeErrorView) {
                        if (dialogVisible.value) {
                            FairThemeDialog(
                                text = getString(R.string.legi_pin_error_dialog_message),
                                title = R.string.legi_pin_error_dialog_title,
                                onConfirm = {
                                    dialogVisible.value = false
                                    viewModel.errorPopUp.value = LegiPinViewModel.ErrorPopUp.NONE
                                }
                            )
                        }
                    }
                }
                LegiPinViewModel.ErrorPopUp.NETWORK_ERROR -> {
                    val dialogVisible = mutableStateOf(viewModel.dialogVisible.value)

                    setContent(binding.composeErrorView) {
                        if (dialogVisible.value) {
                            // Retry clears the pop-up and reloads. Cancel clears it and closes the
                            // screen through super.handleBack, bypassing the edit-mode check.
                            ErrorRetryDialog(onRetry = {
                                dialogVisible.value = false
                                viewModel.errorPopUp.value = LegiPinViewModel.ErrorPopUp.NONE
                                viewModel.loadLegiPin()
                            }, onCancel = {
                                dialogVisible.value = false
                                viewModel.errorPopUp.value = LegiPinViewModel.ErrorPopUp.NONE
                                super.handleBack()
                            })
                        }
                    }
                }
                else -> {
                    // do nothing
                }
            }
        }

        // The load starts only after every observer above is registered.
        viewModel.loadLegiPin()
        binding.pinEditText.customSelectionActionModeCallback = NoOpActionModeCallback()
    }

    override fun onResume() {
        setSecureWindow(false)
        // Sends the tracking event on every resume, not just the first one.
        tracking.trackViewEventWithParams(listOf("profil", "Legitimations-PIN"))
    }

    @Composable
    override fun Content() {
        // The inflated data-bound root view is hosted inside Compose through LegacyView.
        LegacyView(binding.root)
    }
}

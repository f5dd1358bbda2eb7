/*
 * Shows the option order confirmation as a data-bound legacy view inside a Compose screen and
 * wires view model events to navigation, toasts and dialogs. onCreate registers the observers,
 * then inflates the binding with the view model and lifecycle owner, then attaches two progress
 * dialogs. A success event pops the back stack. An order error shows a retry dialog whose cancel
 * path reuses the success event to leave the screen.
 */
package de.talvovio.meincongstar.features.options.checkout

import android.os.Bundle
import android.view.MenuItem
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.dialog.ErrorRetryDialog
import de.talvovio.meincongstar.core.ui.dialogs.TalvovioProgressDialog
import de.talvovio.penny.R
import de.talvovio.meincongstar.shared.util.TalvovioToast
import javax.inject.Inject
import obfuscated.ScreenLifecycleOwner as Lifecycle2
import obfuscated.OptionOrderCheckoutBinding
import obfuscated.ScreenState
import obfuscated.ScreenLifecycleOwner as d40

class OptionOrderCheckoutScreen(arguments: Bundle) : BaseScreen(arguments) {

    val viewModel: OptionOrderCheckoutViewModel by viewModels()

    @Inject
    lateinit var talvovioToast: TalvovioToast

    lateinit var dataBinding: OptionOrderCheckoutBinding

    @Composable
    override fun Content() {
        LegacyView(dataBinding.root)
    }

    override val toolbar: Toolbar
        get() = dataBinding.confirmOrderToolbar

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any toolbar menu item, the up arrow included, navigates back; returning false leaves the
        // item unconsumed.
        handleBack()
        return false
    }

    override fun onResume() {
        // The tracked path ends in the product title from the view model and is sent on each
        // resume.
        tracking.trackViewEventWithParams(
            listOf(
                "vertrag",
                "optionen",
                "Option buchen",
                viewModel.productTitle
            )
        )
    }

    override fun onCreate(componentActivity: ComponentActivity, owner: d40, screenState: ScreenState) {
        super.onCreate(componentActivity, owner, screenState)

        // Each success emission leaves the screen, whatever its value.
        viewModel.successEvent.observe(owner, {
            navController.popBackStack()
        })

        // The close event only shows the success toast and does not navigate.
        viewModel.closeEvent.observe(owner, {
            talvovioToast.showSuccess(activity, getString(R.string.confirm_order_success))
        })

        viewModel.errorDialogEvent.observe(owner, { errorText ->
            if (errorText != null) {
                // Each error text gets fresh Compose state seeded from the view model's shown
                // flag, so that its dialog can hide itself on retry or cancel.
                val showDialog = mutableStateOf(viewModel.errorShownState.value)
                setContent(dataBinding.composeErrorView) {
                    if (showDialog.value) {
                        // Retry hides the dialog and reruns the order. Cancel sets successEvent to
                        // true, which the observer above turns into a back-stack pop.
                        ErrorRetryDialog(
                            onRetry = {
                                showDialog.value = false
                                viewModel.performOrder()
                            },
                            text = errorText,
                            onCancel = {
                                showDialog.value = false
                                viewModel.successEvent.value = true
                            },
                        )
                    }
                }
            }
        })

        viewModel.pibErrorEvent.observe(owner, { errorText ->
            if (errorText != null) {
                talvovioToast.showError(activity, errorText, 1)
                // Clearing the error stops the same toast from showing again, and the null
                // emission this causes fails the check above.
                viewModel.pibErrorEvent.value = null
            }
        })

        // The binding gets the view model for its expressions and the owner so that its LiveData
        // bindings follow the screen lifecycle.
        dataBinding = OptionOrderCheckoutBinding.inflate(inflater).apply {
            this.viewModel = this@OptionOrderCheckoutScreen.viewModel
            lifecycleOwner = owner
        }

        // The user cannot dismiss the progress dialog for the order itself.
        TalvovioProgressDialog.observeProgressDialog(
            activity = componentActivity,
            state = this@OptionOrderCheckoutScreen.viewModel.progressState,
            lifecycleOwner = owner as Lifecycle2,
            message = this@OptionOrderCheckoutScreen.viewModel.busyMessageState,
            cancelable = false,
            onCancel = null
        )
        // The user can cancel this progress dialog, and cancelling it also cancels pibJob if one
        // is set.
        TalvovioProgressDialog.observeProgressDialog(
            activity = componentActivity,
            state = this@OptionOrderCheckoutScreen.viewModel.pibProgressState,
            lifecycleOwner = owner as Lifecycle2,
            message = this@OptionOrderCheckoutScreen.viewModel.progressMessageState,
            cancelable = true,
            onCancel = {
                this@OptionOrderCheckoutScreen.viewModel.pibJob?.cancel()
            }
        )
    }

    override val toolbarTitle: String?
        get() = viewModel.classicConfirmTitle

}

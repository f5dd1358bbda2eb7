/*
 * Shows the details of a booked option by binding an inflated layout to a view model and turning
 * the view model's events into Compose dialogs. onCreate must run first, because it sets the
 * binding that the toolbar, the dialog helpers and Content all read. Each dialog helper passes the
 * same compose view to setContent and keeps its own visibility flag. The dialogs' buttons clear
 * that flag and call back into the view model to reload data or terminate the option.
 */
package de.talvovio.meincongstar.features.options

import android.os.Bundle
import android.view.MenuItem
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.Toolbar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.dialog.ErrorRetryDialog
import de.talvovio.meincongstar.core.ui.components.fairtheme.dialog.FairThemeDialog
import de.talvovio.meincongstar.core.ui.dialogs.TalvovioProgressDialog
import de.talvovio.penny.R
import obfuscated.BookedOption
import obfuscated.BookedOptionDetailBinding
import obfuscated.ScreenLifecycleOwner as LifecycleOwner
import obfuscated.ScreenState

class BookedOptionDetailScreen : BaseScreen {

    constructor(arguments: Bundle) : super(arguments)

    val viewModel: BookedOptionDetailViewModel by viewModels()
    /**
     * Set only in onCreate; reading toolbar, Content or any dialog helper earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var databinding: BookedOptionDetailBinding

    override val toolbar: Toolbar get() = databinding.bookedOptionDetailViewToolbar
    override val toolbarTitle get() = getString(R.string.booked_option_detail_view_title)

    private fun showLoadDataRetryDialog() {
        // The flag starts from the view model's current retryVisible value, so if that is false at
        // this moment the dialog is never drawn.
        val showDialog = mutableStateOf(viewModel.retryVisible.value)
        setContent(databinding.composeErrorView) {
            // Setting the flag to false in a callback recomposes the content without the dialog.
            if (showDialog.value) {
                ErrorRetryDialog(
                    onRetry = {
                        showDialog.value = false
                        viewModel.loadData(false)
                    },
                    onCancel = {
                        showDialog.value = false
                    },
                )
            }
        }
    }

    private fun showConfirmCancelDialog(
        bookedOption: BookedOption
    ) {
        // Unlike the retry helpers, this dialog always starts visible.
        val showDialog = mutableStateOf(true)
        setContent(databinding.composeErrorView) {
            if (showDialog.value) {
                FairThemeDialog(
                    text = getFormattedString(
                        R.string.booked_option_cancel_option_confirmation,
                        bookedOption.title
                    ),
                    title = R.string.booked_option_cancel_option_confirmation_title,
                    confirmTextId = R.string.dialog_positive,
                    onConfirm = {
                        showDialog.value = false
                        viewModel.terminateOption()
                    },
                    onCancel = {
                        showDialog.value = false
                    }
                )
            }
        }
    }

    /**
     * The retry button tries the termination again, while cancel falls back to reloading the
     * option data.
     */
    private fun showTerminationFailedDialog() {
        val showDialog = mutableStateOf(viewModel.retryVisible.value)
        setContent(databinding.composeErrorView) {
            if (showDialog.value) {
                ErrorRetryDialog(
                    onRetry = {
                        showDialog.value = false
                        viewModel.terminateOption()
                    },
                    onCancel = {
                        showDialog.value = false
                        viewModel.loadData(false)
                    },
                )
            }
        }
    }

    override fun onCreate(
        mainActivity: ComponentActivity,
        lifecycleOwner: LifecycleOwner,
        screenState: ScreenState
    ) {
        super.onCreate(mainActivity, lifecycleOwner, screenState)
        BookedOptionDetailBinding.inflate(inflater).also {
            it.lifecycleOwner = lifecycleOwner
            it.viewModel = viewModel
            databinding = it
        }

        // Events are observed with the screen's lifecycle owner, so no dialog is built while that
        // owner is inactive.
        viewModel.events.observe(lifecycleOwner) { viewAction ->
            when (viewAction) {
                BookedOptionDetailViewModel.ViewEvent.ShowLoadDataRetryDialog -> {
                    showLoadDataRetryDialog()
                }
                is BookedOptionDetailViewModel.ViewEvent.ShowTerminationConfirmDialog -> {
                    showConfirmCancelDialog(viewAction.bookedOption)
                }
                BookedOptionDetailViewModel.ViewEvent.ShowTerminationRetryDialog -> {
                    showTerminationFailedDialog()
                }
                else -> {}
            }
        }

        // A progress dialog is shown or hidden on the activity by following showProgress.
        TalvovioProgressDialog.observeProgressDialog(
            mainActivity,
            viewModel.showProgress,
            lifecycleOwner
        )
    }

    override fun onResume() {
        // Runs on every resume, so the data is loaded again each time the screen comes back to the
        // front.
        viewModel.loadData(true)
    }

    /**
     * Every menu item is handled as back navigation, whatever its id, and the method still returns
     * false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        handleBack()
        return false
    }

    @Composable
    override fun Content() {
        // The data-bound view tree is hosted inside the Compose content.
        LegacyView(view = databinding.root)
    }
}

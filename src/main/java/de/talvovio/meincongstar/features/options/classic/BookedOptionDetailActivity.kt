/*
 * Screen for one booked option that handles its cancellation. onCreate binds the layout to
 * BookedOptionDetailViewModel, asks it to reload customer data, and then turns each viewActions
 * value into a confirm dialog, a failure dialog, a retry dialog or a success toast. Dialog buttons
 * call back into the view model (cancelBooking, reloadCustomerData) or log out. activeDialog is
 * the state the dialog methods share. The loading LiveData also gates back navigation.
 */
package de.talvovio.meincongstar.features.options.classic

import android.content.DialogInterface
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import de.talvovio.penny.R.id as ViewIds
import de.talvovio.meincongstar.databinding.BookedOptionDetailViewBinding
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.shared.database.BookedOption
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialog
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialogBuilder
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialogBuilder.DialogButtonListener as OnClickListener
import de.talvovio.meincongstar.shared.util.TalvovioToast
import de.talvovio.penny.R
import javax.inject.Inject

class BookedOptionDetailActivity : BaseActivity() {

    @Inject
    lateinit var talvovioToast: TalvovioToast

    /**
     * Holds the last dialog built. Every show method dismisses it before building a new one, so
     * dialogs replace each other instead of stacking.
     */
    private var activeDialog: AppDialog? = null
    /**
     * The viewModels delegate creates the view model lazily, scopes it to this activity and keeps
     * it across configuration changes.
     */
    val viewModel by viewModels<BookedOptionDetailViewModel>()


    /**
     * The message is formatted with the option name, which may be null. Only the positive button
     * triggers cancelBooking; the negative button gets no listener.
     */
    fun showCancelConfirmDialog(bookedOption: BookedOption) {
        activeDialog?.dismiss()
        AppDialogBuilder(this).apply {
            setMessage(getString(
                R.string.booked_option_cancel_option_confirmation,
                bookedOption.option?.name
            ))
            setTitle(getString(R.string.booked_option_cancel_option_confirmation_title))
            setCancelable(false)
            setPositiveButton(R.string.dialog_positive,
                object : OnClickListener {
                    override fun onClicked(di: DialogInterface) {
                        viewModel.cancelBooking()
                    }
                }
            )
            setNegativeButton(R.string.dialog_negative, null)
            activeDialog = this.build().apply {
                show()
            }
        }
    }

    /**
     * Retry reloads customer data instead of repeating the cancel call. The other button logs out
     * to the login screen.
     */
    fun showCancelFailedRetryDialog() {
        activeDialog?.dismiss()
        AppDialogBuilder(this).apply {
            setMessage(getString(R.string.booked_option_cancel_option_failed))
            setTitle(getString(R.string.error_dialog_header))
            setCancelable(false)
            setNegativeButton(R.string.open_link_dialog_logout,
                object : OnClickListener {
                    override fun onClicked(di: DialogInterface) {
                        logoutToLogin()
                    }
                }
            )
            setPositiveButton(R.string.dialog_retry,
                object : OnClickListener {
                    override fun onClicked(di: DialogInterface) {
                        viewModel.reloadCustomerData()
                    }
                }
            )
            activeDialog = this.build().apply {
                show()
            }
        }
    }

    /**
     * The name comes from viewModel.optionName, with an empty string used when it is null.
     */
    fun showCancelSuccessToast(name: String) {
        talvovioToast.showLong(this,
            getString(R.string.booked_option_details_cancel_successful, name))
    }

    /**
     * Unlike the retry dialog, this one has a single button with no listener.
     */
    fun showCancelFailedDialog() {
        activeDialog?.dismiss()
        AppDialogBuilder(this).apply {
            setMessage(getString(R.string.booked_option_cancel_option_failed))
            setTitle(getString(R.string.error_dialog_header))
            setCancelable(false)
            setPositiveButton(getString(R.string.dialog_positive), null)
            activeDialog = build().apply {
                show()
            }
        }
    }

    /**
     * Back is swallowed with a toast only while loading is exactly true; a null or false value
     * lets it proceed.
     */
    override fun onBackPressed() {
        if (viewModel.loading.value == true) {
            talvovioToast.showShort(this, getString(R.string.confirm_cancel_sorry_busy))
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DataBindingUtil.setContentView<BookedOptionDetailViewBinding>(
            this, R.layout.booked_option_detail_view)
        // A lifecycle owner is required for the binding to observe the view model's LiveData and
        // refresh the layout.
        binding.lifecycleOwner = this
        binding.viewModel = this@BookedOptionDetailActivity.viewModel
        // This runs on every onCreate, including recreation after a configuration change, and
        // after binding so the layout reflects the result.
        viewModel.reloadCustomerData()
        // The toolbar id comes from the aliased R; the !! throws if the layout has no such view.
        initToolbar(findViewById<Toolbar>(ViewIds.toolbar)!!)

        // A null action is ignored. SHOW_CONFIRM_DIALOG does nothing while bookedOption has no
        // value yet.
        viewModel.viewActions.observe(this, Observer { action ->
            action?.let {
                when (it) {
                    BookedOptionDetailViewModel.ViewAction.SHOW_CONFIRM_DIALOG -> {
                        viewModel.bookedOption.value?.let { bookedOption ->
                            showCancelConfirmDialog(bookedOption)
                        }
                    }
                    BookedOptionDetailViewModel.ViewAction.SHOW_SUCCESS_MESSAGE -> {
                        val optionName = viewModel.optionName.value ?: ""
                        showCancelSuccessToast(optionName)
                    }
                    BookedOptionDetailViewModel.ViewAction.SHOW_FAILURE_MESSAGE -> {
                        showCancelFailedDialog()
                    }
                    BookedOptionDetailViewModel.ViewAction.SHOW_RETRY_POPUP -> {
                        showCancelFailedRetryDialog()
                    }
                    else -> {}
                }
            }
        })
    }

    /**
     * Every menu item, not just Up, goes through onBackPressed so the loading guard applies. The
     * super result is returned regardless of what happened.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }
}

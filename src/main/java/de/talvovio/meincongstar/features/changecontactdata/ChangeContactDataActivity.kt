/*
 * Drives a form screen for editing a customer's contact data, while a view model bound through
 * data binding does the loading, checking and saving. The activity observes the view model's
 * events and turns each one into UI: a reusable load error dialog with close and retry, a save
 * error dialog, finishing with a result code, or opening an address selection screen whose chosen
 * address is handed back to the view model. A second observed flag shows or hides the e-mail
 * repetition field and changes the focus order to match. The menu's done item starts submission,
 * and every other item goes back with tracking.
 */
package de.talvovio.meincongstar.features.changecontactdata

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ScrollView
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import de.talvovio.meincongstar.databinding.ChangeContactDataBinding
import de.talvovio.meincongstar.features.addresscheck.AddressToCheck
import de.talvovio.meincongstar.features.addresscheck.SelectAddressActivity
import de.talvovio.meincongstar.features.addresscheck.mars.AddressProposal
import de.talvovio.meincongstar.features.addresscheck.mars.ValidatedAddress
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialog
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialogBuilder
import de.talvovio.meincongstar.shared.util.AllowedCharsFilter
import de.talvovio.penny.R

class ChangeContactDataActivity : BaseActivity() {

    /**
     * Scoped to this activity by the viewModels delegate, so it outlives configuration changes and
     * the binding and all observers share one instance.
     */
    private val viewModel: ChangeContactDataViewModel by viewModels()

    /**
     * Assigned in onCreate before anything reads it; because the property is lateinit, any use
     * before that throws.
     */
    lateinit var binding: ChangeContactDataBinding

    /**
     * Built once on the first load failure and reused for every later one.
     */
    private var loadErrorDialog: AppDialog? = null
    /**
     * Kept only so that a second save error dialog is not stacked on top while the last one is
     * still on screen.
     */
    private var saveErrorDialog: AppDialog? = null

    /**
     * The proposals are copied into an ArrayList because the parcelable list extra requires one.
     * The chosen address comes back through onActivityResult under the same request code 3.
     */
    fun openAddressSelection(originalAddressToCheck: AddressToCheck, addressProposals: List<AddressProposal>) {
        val intent = Intent(this, SelectAddressActivity::class.java)
        intent.putExtra("intent_extra_original_address", originalAddressToCheck)
        intent.putParcelableArrayListExtra("intent_extra_proposed_addresses",
            ArrayList(addressProposals))
        startActivityForResult(intent, 3)
        overridePendingTransition(R.anim.slide_in_right, R.anim.do_nothing)
    }

    fun setEmailRepetitionVisible(shouldShow: Boolean) {
        val emailRepetitionTitle = binding.changeContactDataEmailRepetitionTitle

        // Compares against isShown, which is also false when an ancestor is hidden. When the state
        // already matches, the method leaves the typed repetition text and the scroll position
        // alone.
        if (emailRepetitionTitle.isShown == shouldShow) {
            // State does not change.
            return
        }

        val emailValue = binding.changeContactDataEmailValue
        val emailRepetitionValue = binding.changeContactDataEmailRepetitionValue

        if (shouldShow) {
            emailRepetitionTitle.visibility = View.VISIBLE
            // Makes the keyboard's next step go from the e-mail field to the repetition field;
            // NO_ID below restores the default order when the field is hidden.
            emailValue.nextFocusDownId = emailRepetitionValue.id
        } else {
            // Remove typed info by the user
            emailRepetitionValue.setText(null)

            emailRepetitionTitle.visibility = View.GONE
            emailValue.nextFocusDownId = View.NO_ID
        }

        // Scroll the form to its bottom after the layout changed.
        val scrollView = binding.changeContactDataScrollView
        // Posting delays the scroll until after the layout for the visibility change, so the child
        // height read in ScrollToBottom already includes or excludes the field.
        scrollView.post(ScrollToBottom(scrollView))
    }

    /**
     * Just a runnable that can be posted to the view queue to scroll a [ScrollView] to its bottom.
     */
    private class ScrollToBottom(val scrollView: ScrollView) : Runnable {
        override fun run() {
            // Scrolls to the first child's full height, which ScrollView clamps to its largest
            // valid offset. With no child it scrolls to 0.
            scrollView.scrollTo(0, scrollView.getChildAt(0)?.height ?: 0)
        }
    }

    private fun finishScreen() {
        finish()
    }

    private fun retry() {
        // Retry only asks the view model to reload; the load error dialog instance is kept for any
        // later failure.
        viewModel.refreshCustomerData()
    }

    private fun setResultAndFinish(result: Int) {
        // The result code comes from the NavigateBackToCustomerData event and is passed to the
        // calling screen.
        setResult(result)
        finish()
    }

    private fun showSaveError(msg: String?) {
        val dialog = saveErrorDialog

        // A dialog that has been dismissed stays referenced but no longer blocks a new one.
        if (dialog?.isShowing == true) {
            // error dialog is already shown. no need to add a second one
            return
        }

        // A null message gives the generic failure text. Any other message, even an empty one, is
        // formatted into the second string.
        val message = when (msg) {
            null -> getString(R.string.change_contact_data_failed)
            else -> getString(R.string.change_contact_data_failed_400, msg)
        }

        val builder = AppDialogBuilder(this)
        builder.setTitle(getString(R.string.error_dialog_header))
        builder.setMessage(message)
        // Not cancelable, so the user must press the button, and that button's listener does
        // nothing itself.
        builder.setCancelable(false)
        builder.setPositiveButton(
            getString(R.string.dialog_positive),
            NoOpDialogButtonListener
        )

        val errorDialog = builder.build()
        errorDialog.show()

        saveErrorDialog = errorDialog
    }

    private fun showLoadError() {
        // Built lazily on first use; its buttons either close the screen or call retry.
        if (loadErrorDialog == null) {
            val builder = AppDialogBuilder(this)
            builder.setTitle(getString(R.string.error_dialog_header))
            builder.setMessage(getString(R.string.change_contact_data_load_call_failed))
            builder.setCancelable(false)
            builder.setPositiveButton(
                getString(R.string.dialog_positive),
                object : AppDialogBuilder.DialogButtonListener {
                    override fun onClicked(dialogInterface: DialogInterface) {
                        finishScreen()
                    }
                }
            )
            builder.setNegativeButton(
                getString(R.string.dialog_retry),
                object : AppDialogBuilder.DialogButtonListener {
                    override fun onClicked(dialogInterface: DialogInterface) {
                        retry()
                    }
                }
            )
            loadErrorDialog = builder.build()
        }

        // Shows the cached dialog unless it is already visible, so repeated failures never open
        // two copies.
        loadErrorDialog?.takeIf { !it.isShowing }?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only results for request code 3 that return RESULT_OK are handled. A cancelled selection
        // or a missing address extra changes nothing.
        if (requestCode == 3 &&
            resultCode == Activity.RESULT_OK
        ) {

            val parcelableExtra: ValidatedAddress? =
                data?.getParcelableExtra("intent_extra_address_selection")

            if (parcelableExtra != null) {
                viewModel.updateWithValidatedAddress(parcelableExtra)
            }
        }
    }

    override fun onBackPressed() {
        // Tracked before the default back handling runs. Because onOptionsItemSelected sends every
        // item other than done through here, those taps are tracked as well.
        trackEvent(LegacyTrackedEvents.TAP_CANCEL_USER_DATA_DETAILS)

        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.change_contact_data)
        // Without a lifecycle owner the binding would not observe the view model's LiveData, and
        // bound fields would not update.
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
        initToolbar(binding.toolbar)

        // Setup all input filters
        val emailValue: EditText = binding.changeContactDataEmailValue
        val emailRepetitionValue: EditText = binding.changeContactDataEmailRepetitionValue
        // Both e-mail fields get the same filter array instance.
        val inputFilters = arrayOf<InputFilter>(AllowedCharsFilter())
        emailValue.filters = inputFilters
        emailRepetitionValue.filters = inputFilters

        // set up the loading view
        binding.progressOverlay.isClickable = true

        // Maps each UI event to exactly one action. An Idle event is handled as a failed load and
        // opens the load error dialog.
        viewModel.events.observe(this) {
            when (it) {
                is ChangeContactDataViewModel.UiEvent.Idle -> {
                    showLoadError()
                }
                is ChangeContactDataViewModel.UiEvent.ShowErrorPopUp -> {
                    showSaveError(it.message)
                }
                is ChangeContactDataViewModel.UiEvent.NavigateBackToCustomerData -> {
                    setResultAndFinish(it.result)
                }
                is ChangeContactDataViewModel.UiEvent.SelectAddress -> {
                    openAddressSelection(
                        originalAddressToCheck = it.originalAddressToCheck,
                        addressProposals = it.addressProposals
                    )
                }
            }
        }

        // handle initial data
        viewModel.fetchData()

        // Each emitted value toggles the repetition field; a value equal to the current state
        // returns early inside setEmailRepetitionVisible.
        viewModel.showEmailRepetition.observe(this) {
            setEmailRepetitionVisible(it)
        }

    }

    /**
     * Inflates the options menu of this screen.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Cleared first because this runs every time the menu is prepared, and inflating again
        // would otherwise duplicate the items.
        menu.clear()
        menuInflater.inflate(R.menu.change_contact_data, menu)

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The done item submits and consumes the click. Any other item goes through onBackPressed
        // and then the default handling.
        if (item.itemId == R.id.action_edit_contact_data_done) {
            viewModel.submit()
        } else {
            onBackPressed()
            return super.onOptionsItemSelected(item)
        }

        return true
    }

    /**
     * Button listener without any own action.
     */
    private object NoOpDialogButtonListener : AppDialogBuilder.DialogButtonListener {
        override fun onClicked(dialogInterface: DialogInterface) {}
    }
}

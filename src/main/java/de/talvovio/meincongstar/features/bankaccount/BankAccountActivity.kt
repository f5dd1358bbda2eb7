/*
 * Displays a customer's bank account on one screen: holder, IBAN and mandate id, plus pending,
 * no-account and attention states. It implements BankAccountView and attaches itself to the
 * presenter in onResume, detaching in onPause and onDestroy, so the presenter can drive the view
 * only while the screen is in the foreground. Several view methods call invalidateOptionsMenu, and
 * onPrepareOptionsMenu then rebuilds the edit action from the presenter's loading, account, locked
 * and pending state. Both the edit action and the no-account button open the change screen with
 * request code 4. An OK result from that screen is passed back to this screen's caller and closes
 * it.
 */
package de.talvovio.meincongstar.features.bankaccount

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import de.talvovio.meincongstar.databinding.BankAccountBinding
import de.talvovio.meincongstar.features.changebankaccount.ChangeBankAccountActivity
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.shared.database.Customer
import de.talvovio.meincongstar.shared.view.animation.AnimationListenerAdapter
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedViews
import de.talvovio.meincongstar.shared.ui.customviews.BankAccountPendingView
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialog
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialogBuilder
import de.talvovio.meincongstar.shared.ui.dialogs.LoadingDialog
import de.talvovio.meincongstar.shared.util.CustomerNameFormatter
import de.talvovio.meincongstar.shared.util.ExternalUrls
import de.talvovio.penny.R
import javax.inject.Inject

/**
 * Shows basic and detailed information about the customers bank account
 */
class BankAccountActivity : BaseActivity(), BankAccountView {

    /**
     * Created on first use and reused, so repeated calls to showLoading reuse one dialog instead
     * of stacking new ones.
     */
    private var loadingDialog: LoadingDialog? = null
    private var errorDialog: AppDialog? = null

    @Inject
    lateinit var presenter: BankAccountPresenter

    @Inject
    lateinit var externalUrls: ExternalUrls

    lateinit var binding: BankAccountBinding
    /**
     * Builds the dialog only once and later calls just show it again if it is not already visible.
     * Retry asks the presenter to load the account again, and the dialog is marked non-cancelable.
     */
    override fun showErrorDialog() {
        if (errorDialog == null) {
            AppDialogBuilder(this).apply {
                setMessage(getString(R.string.error_dialog_message))
                setTitle(getString(R.string.error_dialog_header))
                setCancelable(false)
                setPositiveButton(getString(R.string.dialog_retry)) {
                    presenter.loadAccount()
                }
                setNegativeButton(getString(R.string.dialog_negative), null)
            }.build().also { errorDialog = it }
        }

        if (errorDialog != null && !errorDialog!!.isShowing) {
            errorDialog?.show()
        }
    }

    /**
     * Showing is immediate and tracked as a view. Hiding slides the view out only if it is
     * currently visible, and the listener sets it to GONE when the animation ends, so an already
     * hidden view is not animated again. The menu is refreshed because the pending state changes
     * the edit icon.
     */
    override fun setPendingVisible(shouldShow: Boolean) {
        val pendingView = findViewById<BankAccountPendingView>(R.id.bank_account_pending_container)!!
        if (shouldShow) {
            trackView(LegacyTrackedViews.BANK_ACCOUNT_DETAILS_PENDING)
            pendingView.visibility = View.VISIBLE
        } else {
            if (pendingView.visibility == View.VISIBLE) {
                val animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_left)
                animation.setAnimationListener(PendingViewAnimationListener(pendingView))
                pendingView.startAnimation(animation)
            }
        }

        invalidateOptionsMenu()
    }

    override fun showIban(iban: String?) {
        binding.bankAccountIbanValue.text = iban
        // A null or empty IBAN hides both the title and the value rather than leaving a blank row.
        val visibility = if (iban.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.bankAccountIbanValue.visibility = visibility
        binding.bankAccountIbanTitle.visibility = visibility
    }

    /**
     * Shows or hides the no bank account view
     *
     * @param shouldShow either a bank account is present or not
     */
    override fun showNoAccount(shouldShow: Boolean, bankAccountLocked: Boolean) {
        if (shouldShow) {
            trackView(LegacyTrackedViews.NO_BANK_ACCOUNT_DETAILS)
        }

        binding.bankAccountNoAccountContainer.visibility = if (shouldShow) View.VISIBLE else View.GONE
        // A locked account keeps the no-account section visible but disables its button.
        binding.bankAccountNoAccountButton.isEnabled = !bankAccountLocked

        invalidateOptionsMenu()
    }

    override fun showLoading(shouldShow: Boolean) {
        if (shouldShow) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog(this).apply {
                    setMessage(getString(R.string.my_data_bank_account_pending_refresh_load))
                    setCancelable(false)
                }
            }

            if (loadingDialog?.isShowing == false) {
                loadingDialog?.show()
            }
        } else {
            if (loadingDialog?.isShowing == true) {
                loadingDialog?.dismiss()
            }
        }
    }

    /**
     * Shows or hides the bank account details
     *
     * @param shouldShow either a bank account is found or not
     */
    override fun showBankAccountData(shouldShow: Boolean) {
        if (shouldShow) {
            trackView(LegacyTrackedViews.BANK_ACCOUNT)
        }

        binding.bankAccountDataContainer.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }

    /**
     * The row is hidden for null or empty ids. For example, null gives only the base info text,
     * while a non-null id shows the row and appends the mandate sentence after a space.
     */
    override fun showMandateId(mandateId: String?) {
        binding.bankAccountMandateIdValue.text = mandateId
        val visibility = if (TextUtils.isEmpty(mandateId)) View.GONE else View.VISIBLE
        binding.bankAccountMandateIdValue.visibility = visibility
        binding.bankAccountMandateIdTitle.visibility = visibility
        val mandateInfo = StringBuilder(getString(R.string.my_data_bank_account_info_text))
        if (mandateId != null) {
            mandateInfo
                .append(" ")
                .append(getString(R.string.my_data_bank_account_info_text_with_mandate_info))
        }
        binding.bankAccountInfoText.text = mandateInfo.toString()
    }

    override fun showCustomerHolder(customer: Customer) {
        val fullName = CustomerNameFormatter.format(this, customer)
        binding.bankAccountHolderValue.text = fullName
        // Hides the holder title and value when the formatter returns an empty name.
        val visibility = if (TextUtils.isEmpty(fullName)) View.GONE else View.VISIBLE
        binding.bankAccountHolderTitle.visibility = visibility
        binding.bankAccountHolderValue.visibility = visibility
    }

    override fun finish() {
        super.finish()
        // we also slide our current activity out of the screen to the right so the previous one
        // seems to come back in from the left
        overridePendingTransition(R.anim.do_nothing, android.R.anim.slide_out_right)
    }

    /**
     * The text and button resource ids are passed through even when the view is hidden. The menu
     * is refreshed because this state usually coincides with a locked account.
     */
    override fun showAttention(shouldShow: Boolean, textResId: Int?, buttonResId: Int?) {
        binding.attentionView.apply {
            setMandatoryTextRes(textResId)
            setButtonText(buttonResId)
            visibility = if (shouldShow) View.VISIBLE else View.GONE
        }
        invalidateOptionsMenu()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 4 matches openChangeBankAccount. Forwarding RESULT_OK lets the caller know
        // the account changed before this screen closes.
        if (requestCode == 4 && resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_my_data_bank_account)

        initToolbar(binding.toolbar)

        // Opens the contact page, passing a fixed tag as the contact_url format argument.
        binding.attentionView.setOnButtonClickListener {
            externalUrls.openUrl(
                this,
                getString(R.string.contact_url, "app-Bankverbindung"),
                getString(R.string.data_locked_contact_page_title)
            )
        }

        binding.bankAccountNoAccountButton.setOnClickListener { openChangeBankAccount() }
    }

    override fun onDestroy() {
        // Pairs with attach in onResume. It also runs on destroy after the earlier pause-time
        // detach.
        presenter.detach()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.action_edit_bank_account -> {
                // The edit item stays in the menu while the account is locked or pending, but taps
                // on it are ignored.
                if (!presenter.isLocked() && !presenter.isPending()) {
                    openChangeBankAccount()
                }
            }
        }

        // Every item, including unknown ones, is reported as handled.
        return true
    }

    override fun onPause() {
        presenter.detach()
        super.onPause()
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Clearing first lets the menu be rebuilt from scratch on every invalidate. While loading
        // it stays empty, and without an account no edit item is added.
        menu.clear()

        if (presenter.isLoading()) {
            return super.onPrepareOptionsMenu(menu)
        }

        if (presenter.hasAccount()) {
            menuInflater.inflate(R.menu.bank_account, menu)
            val editAccountItem = menu.findItem(R.id.action_edit_bank_account)
            if (presenter.isLocked() || presenter.isPending()) {
                // Tracks the disabled state as true and the enabled state as false. The icon only
                // signals whether editing is possible, because onOptionsItemSelected enforces the
                // same check.
                trackEventWithValue(LegacyTrackedEvents.TAP_BANK_ACCOUNT_DETAILS, true)
                editAccountItem.icon =
                    ContextCompat.getDrawable(this, R.drawable.ic_mode_edit_disabled)
            } else {
                trackEventWithValue(LegacyTrackedEvents.TAP_BANK_ACCOUNT_DETAILS, false)
                editAccountItem.icon =
                    ContextCompat.getDrawable(this, R.drawable.ic_mode_edit_enabled)
            }
        }

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        presenter.attach(this)
    }

    private fun openChangeBankAccount() {
        // The request code must stay 4 to match the check in onActivityResult.
        startActivityForResult(
            Intent(this, ChangeBankAccountActivity::class.java),
            4
        )
        // we also don't slide any old activity out of the screen because we want the
        // bank account to slide in
        overridePendingTransition(R.anim.slide_in_right, R.anim.do_nothing)
    }

    /**
     * Sets the view to GONE when the slide-out ends, because a view animation does not change the
     * view's visibility.
     */
    private class PendingViewAnimationListener(private val view: BankAccountPendingView) :
        AnimationListenerAdapter() {
        override fun onAnimationEnd(animation: Animation) {
            view.visibility = View.GONE
        }
    }

    companion object
}

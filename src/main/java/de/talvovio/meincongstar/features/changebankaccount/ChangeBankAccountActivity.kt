/*
 * Lets the user enter a new IBAN, confirm SEPA acceptance and submit both through the injected
 * presenter, which reports back through the view callbacks. onCreate binds the layout, assigns the
 * annotated fields, attaches the presenter and creates the ValidationController, and it has to run
 * before anything that validates or reads those fields. Every IBAN edit and every submit goes
 * through onIbanChanged, which shows the foreign-IBAN link only while that error is present. The
 * same progress dialog is reused across calls, and finishWithResult closes the screen with the
 * presenter's result code.
 */
package de.talvovio.meincongstar.features.changebankaccount

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.databinding.DataBindingUtil
import com.mobsandgeeks.saripaar.annotation.CheckedWithErrorView
import com.mobsandgeeks.saripaar.annotation.Order
import de.talvovio.meincongstar.databinding.ChangeBankAccountBinding
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.shared.database.Customer
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.ui.customviews.UrlItemView
import de.talvovio.meincongstar.shared.ui.dialogs.LoadingDialog
import de.talvovio.meincongstar.shared.ui.validation.GermanIban
import de.talvovio.meincongstar.shared.ui.validation.GermanIbanRule
import de.talvovio.meincongstar.shared.ui.validation.NotAForeignIban
import de.talvovio.meincongstar.shared.ui.validation.OccurredError
import de.talvovio.meincongstar.shared.ui.validation.ValidationController
import de.talvovio.meincongstar.shared.util.CustomerNameFormatter
import de.talvovio.meincongstar.shared.util.ExternalUrls
import de.talvovio.penny.R
import javax.inject.Inject

class ChangeBankAccountActivity : BaseActivity(), ChangeBankAccountView {

    @Inject
    lateinit var presenter: ChangeBankAccountPresenter

    @Inject
    lateinit var externalUrls: ExternalUrls

    /**
     * Within this field, sequence 1 runs the foreign-IBAN check before the German-IBAN format
     * check.
     */
    @GermanIban(messageResId = R.string.bank_account_error_iban, sequence = 2)
    @NotAForeignIban(messageResId = R.string.bank_account_error_foreign_iban, sequence = 1)
    @Order(1)
    lateinit var etIban: EditText

    @CheckedWithErrorView(errorViewId = R.id.change_bank_account_sepa_error, messageResId = R.string.bank_account_accept_sepa_rating)
    @Order(2)
    lateinit var cbAcceptSepa: AppCompatCheckBox

    private lateinit var validationController: ValidationController

    /**
     * Tracks whether the details container is currently shown; it starts collapsed.
     */
    private var isDetailsExpanded: Boolean = false

    private var progressDialog: LoadingDialog? = null

    lateinit var binding: ChangeBankAccountBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.change_bank_account)
        initToolbar(binding.toolbar)
        // The annotated fields are assigned before the ValidationController is built, so
        // validation finds them set.
        etIban = binding.changeBankAccountIbanValue
        cbAcceptSepa = binding.changeBankAccountTermsAcceptSepa
        etIban.filters = GermanIbanRule.filters

        // Views are bound before attaching, so any callback the presenter makes at this point
        // finds them ready.
        presenter.attachView(this)

        validationController = ValidationController(this)

        // The lookup is nullable, so the link is set up only when this view exists in the inflated
        // layout.
        val urlItemView = findViewById<UrlItemView?>(R.id.change_bank_account_foreign_iban)
        if (urlItemView != null) {
            urlItemView.setName(R.string.bank_account_use_foreign_iban_link)
            urlItemView.setLeavingAppIconVisible(true)
            urlItemView.applyIconLayoutRules()
        }

        binding.changeBankAccountDetailsToggle.setOnClickListener { toggleDetails() }
        binding.changeBankAccountTermsSepaLabel.setOnClickListener { toggleSepaCheckbox() }
        binding.changeBankAccountForeignIban.setOnClickListener { onForeignIbanLinkClicked() }

        etIban.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                onIbanChanged()
            }
        })
    }

    override fun onDestroy() {
        // Detaching before super stops the presenter from calling back into a destroyed activity.
        presenter.detachView()
        super.onDestroy()
    }

    override fun finish() {
        super.finish()

        // prevent activity to immediately jump out of the screen
        overridePendingTransition(R.anim.do_nothing, android.R.anim.slide_out_right)
    }

    /**
     * Shows a message from the presenter as a validation error on the IBAN field, next to the
     * local rule errors.
     */
    override fun showError(errorText: String) {
        val error = OccurredError()
        error.message = errorText
        validationController.setValidationError(etIban, error)
    }

    private fun onIbanChanged() {
        val error = validationController.getValidationError(etIban)
        // The foreign-IBAN case is recognised only by comparing the error text with that rule's
        // message string, so changing one of the two strings breaks the match.
        val isForeignIbanError = error != null && getString(R.string.bank_account_error_foreign_iban) == error.message
        if (isForeignIbanError) {
            trackEvent(LegacyTrackedEvents.ENTERED_FOREIGN_IBAN_USER_DATA)
        }

        binding.changeBankAccountForeignIban.visibility = if (isForeignIbanError) View.VISIBLE else View.GONE
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            android.R.id.home -> finish()
            R.id.action_edit_bank_account_done -> submit()
        }

        // Returns true for every item, including ones not handled above.
        return true
    }

    private fun submit() {
        hideKeyboard()

        // Validation runs before onIbanChanged so the link's visibility reflects the errors just
        // found.
        validationController.validate()

        onIbanChanged()
        if (!validationController.hasValidationErrors()) {
            // IBAN valid; so transmit it
            val iban = etIban.text.toString()
                    .replace("\\s".toRegex(), "")

            presenter.submitIban(this@ChangeBankAccountActivity, iban)
        }
    }

    fun onForeignIbanLinkClicked() {
        trackEvent(LegacyTrackedEvents.TAP_FOREIGN_IBAN_LINK_USER_DATA)
        externalUrls.openUrl(this,
                getString(R.string.use_foreign_iban_url),
                getString(R.string.bank_account_use_foreign_iban_title))
    }

    fun toggleSepaCheckbox() {
        cbAcceptSepa.isChecked = !cbAcceptSepa.isChecked
    }

    fun toggleDetails() {
        binding.changeBankAccountDetailsToggle.toggleIndicator()
        // The negated flag is passed before it is flipped, so the first tap passes true and
        // expands the details.
        binding.changeBankAccountDetails.setShowDetailsContainer(!isDetailsExpanded)
        isDetailsExpanded = !isDetailsExpanded
    }

    override fun finishWithResult(result: Int) {
        setResult(result)
        finish()
    }

    override fun showProgress(shouldShow: Boolean) {
        if (shouldShow) {
            // The dialog is created once on first use, then reused; setCancelable(false) keeps the
            // user from dismissing it while a submit is pending.
            if (progressDialog == null) {
                progressDialog = LoadingDialog(this).apply {
                    setMessage(getString(R.string.change_bank_account_dialog_pending))
                    setCancelable(false)
                }
            }

            progressDialog?.let {
                // Checking isShowing keeps repeated show calls from showing the same dialog again.
                if (!it.isShowing) {
                    it.show()
                }
            }
        } else {
            progressDialog?.dismiss()
        }
    }

    override fun showAccountHolder(customer: Customer) {
        val fullName = CustomerNameFormatter.getFullName(this, customer)

        binding.changeBankAccountHolderName.run {
            text = fullName
            // An empty formatted name hides the holder row rather than showing a blank line.
            visibility = if (!TextUtils.isEmpty(fullName)) View.VISIBLE else View.GONE
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The menu is cleared before inflating, because this runs each time the menu is prepared
        // and would otherwise add the items again.
        menu.clear()
        menuInflater.inflate(R.menu.change_bank_account, menu)
        return super.onPrepareOptionsMenu(menu)
    }
}

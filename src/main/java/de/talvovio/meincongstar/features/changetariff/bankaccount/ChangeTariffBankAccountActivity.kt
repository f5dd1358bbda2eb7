/*
 * Collects an IBAN and SEPA consent for a tariff change, checks them, and forwards the cleaned
 * IBAN to the presenter. The presenter then calls back through the view methods: showProgress,
 * showIbanError, showErrorDialog or navigateToCart. The tariff configuration arrives in the intent
 * extra "selected tariff data". The IBAN is written into it before it is passed on to the cart
 * screen under that same key. The presenter is attached in onCreate and detached in onDestroy.
 * Every dialog is built lazily once and then reused.
 */
package de.talvovio.meincongstar.features.changetariff.bankaccount

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.jakewharton.rxbinding.widget.RxTextView

import com.mobsandgeeks.saripaar.annotation.CheckedWithErrorView
import com.mobsandgeeks.saripaar.annotation.Order

import de.talvovio.meincongstar.databinding.ChangeTariffBankAccountBinding
import de.talvovio.meincongstar.features.changetariff.ChangeTariffConfiguratorViewModel
import de.talvovio.meincongstar.features.changetariff.ChangeTariffShoppingCartActivity
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.shared.database.Customer
import de.talvovio.meincongstar.shared.ui.customviews.UrlItemView
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialog
import de.talvovio.meincongstar.shared.ui.dialogs.AppDialogBuilder
import de.talvovio.meincongstar.shared.ui.dialogs.FullscreenDialog
import de.talvovio.meincongstar.shared.ui.dialogs.LoadingDialog
import de.talvovio.meincongstar.shared.ui.validation.GermanIban
import de.talvovio.meincongstar.shared.ui.validation.GermanIbanRule
import de.talvovio.meincongstar.shared.ui.validation.NotAForeignIban
import de.talvovio.meincongstar.shared.ui.validation.OccurredError
import de.talvovio.meincongstar.shared.ui.validation.ValidationController
import de.talvovio.meincongstar.shared.util.CustomerNameFormatter
import de.talvovio.meincongstar.shared.util.DrawableUtils
import de.talvovio.meincongstar.shared.util.ExternalUrls
import de.talvovio.penny.R

import javax.inject.Inject

class ChangeTariffBankAccountActivity : BaseActivity(), ChangeTariffBankAccountView {
    private var errorDialog: AppDialog? = null

    /**
     * The sequence values run the foreign-IBAN rule before the German-format rule.
     * updateForeignIbanLink recognises a foreign IBAN only by comparing the reported error message
     * with the foreign-IBAN string.
     */
    @Order(1)
    @GermanIban(messageResId = R.string.bank_account_error_iban, sequence = 2)
    @NotAForeignIban(messageResId = R.string.change_tariff_bank_account_error_foreign_iban, sequence = 1)
    lateinit var etIban: EditText

    /**
     * The SEPA switch must be checked. Its error goes to the separate error view, and Order 2
     * places it after the IBAN field.
     */
    @CheckedWithErrorView(
        errorViewId = R.id.change_tariff_bank_account_sepa_error,
        messageResId = R.string.bank_account_accept_sepa_rating
    )
    @Order(2)
    lateinit var scSepa: SwitchCompat

    lateinit var sepaTitle: TextView

    lateinit var uivForeignIban: UrlItemView

    @Inject
    lateinit var presenter: ChangeTariffBankAccountPresenter

    @Inject
    lateinit var externalUrls: ExternalUrls

    /**
     * Built in onCreate only after the annotated view fields are assigned. The text-change
     * subscription also needs it, because updateForeignIbanLink queries it.
     */
    lateinit var validationController: ValidationController

    lateinit var binding: ChangeTariffBankAccountBinding

    private var accountHolderDialog: AppDialog? = null
    private var submittingDialog: LoadingDialog? = null

    /**
     * Starts empty and is replaced from the launch intent, and later from saved state under the
     * key "selected tariff". navigateToCart writes the IBAN into it.
     */
    private var tariffData: ChangeTariffConfiguratorViewModel = ChangeTariffConfiguratorViewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(
            this,
            R.layout.change_tariff_bank_account
        )
        // These lateinit views must be set before the validation controller and the text
        // subscription below use them.
        etIban = binding.changeTariffBankAccountIbanValue
        uivForeignIban = binding.foreignIbanView as UrlItemView
        sepaTitle = binding.changeTariffBankAccountSepaTitle
        scSepa = binding.changeTariffBankAccountTermsAcceptSepa
        setupInputLayout(binding.ibanInputLayout)
        etIban.filters = GermanIbanRule.filters
        presenter.attach(this)
        // A missing extra falls back to an empty configurator model instead of null.
        tariffData =
            intent.getParcelableExtra<ChangeTariffConfiguratorViewModel>("selected tariff data")
                ?: ChangeTariffConfiguratorViewModel()
        // Must precede the RxTextView subscription. That subscription can run
        // updateForeignIbanLink straight away, which reads validation errors through this
        // controller.
        validationController = ValidationController(this)

        // The two strings are joined with a space, and only the second part gets the underline and
        // colour. Tapping the title opens the SEPA details.
        val partOne = resources.getString(R.string.change_tariff_bank_account_sepa_part_1)
        val partTwo = resources.getString(R.string.change_tariff_bank_account_sepa_part_2)
        sepaTitle.text = buildSepaText(partOne, partTwo)

        val tintColor = ContextCompat.getColor(this, R.color.talvovio_primary_postpaid)
        DrawableUtils.tintSwitch(tintColor, scSepa)
        DrawableUtils.tintView(binding.btnSubmit, R.color.talvovio_primary_postpaid)

        // Re-check the foreign IBAN hint on every text change
        RxTextView.textChanges(etIban).subscribe { updateForeignIbanLink() }

        // The remaining listeners route taps to submission, the SEPA details, the foreign-IBAN
        // page and the account-holder help. Both the info icon and the holder row open the same
        // help dialog.
        binding.btnSubmit.setOnClickListener { submitIban() }

        binding.changeTariffBankAccountSepaTitle.setOnClickListener { showSepaDetails() }
        binding.foreignIbanView.setOnClickListener { openForeignIbanUrl() }
        binding.accountOwnerInfo.setOnClickListener { showAccountHolderHelp() }
        binding.changeTariffBankAccountHolderValueContainer.setOnClickListener { showAccountHolderHelp() }
    }

    override fun onDestroy() {
        presenter.detach()
        super.onDestroy()
    }

    /**
     * Any menu item, not only home, is treated as back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    public override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Without a stored model, tariffData is reset to an empty one.
        this.tariffData = savedInstanceState.getParcelable<ChangeTariffConfiguratorViewModel>("selected tariff")
            ?: ChangeTariffConfiguratorViewModel()
    }

    public override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        savedInstanceState.putParcelable("selected tariff", tariffData)
    }

    private fun updateForeignIbanLink() {

        // Reads the error the controller currently holds for the IBAN field. It does not run a new
        // validation.
        val validationError = validationController.getValidationError(etIban)

        val isForeignIban = validationError != null && getString(R.string.change_tariff_bank_account_error_foreign_iban) == validationError.message
        // The link view is restyled each time a foreign IBAN is detected, then shown. In every
        // other case, including no error or a format error, it is hidden.
        if (isForeignIban) {
            uivForeignIban.setName(R.string.bank_account_use_foreign_iban_link)
            uivForeignIban.setLeavingAppIconVisible(true)
            uivForeignIban.applyIconLayoutRules()
            uivForeignIban.nameView.setTextColor(ContextCompat.getColor(this, R.color.talvovio_primary_postpaid))
            uivForeignIban.leavingAppIcon.setColorFilter(ContextCompat.getColor(this, R.color.talvovio_primary_postpaid))
        }
        uivForeignIban.visibility = if (isForeignIban) View.VISIBLE else View.GONE
    }

    override fun showAccountHolder(customer: Customer) {

        //Update Account holder
        val holderName = CustomerNameFormatter.format(this, customer)
        binding.changeTariffBankAccountHolderName.text = holderName
        // An empty formatted name hides the whole holder row rather than showing a blank value.
        binding.changeTariffBankAccountHolderValueContainer.visibility = if (TextUtils.isEmpty(holderName)) View.GONE else View.VISIBLE
    }

    fun showAccountHolderHelp() {
        // Built on the first tap only; the isShowing check stops repeated taps from showing it
        // again while it is already visible.
        if (accountHolderDialog == null) {
            val builder = AppDialogBuilder(this)
            builder.setTitle(getString(R.string.bank_account_account_holder_popup_title))
            builder.setMessage(getString(R.string.bank_account_account_holder_message))
            builder.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_change_tariff_bank_account_help))
            builder.setPositiveButton(getString(R.string.bank_account_account_holder_popup_ok), null)
            accountHolderDialog = builder.build()
        }
        accountHolderDialog?.apply {
            if (!isShowing) {
                show()
            }
        }
    }

    fun openForeignIbanUrl() {
        val url = getString(R.string.use_foreign_iban_url)
        externalUrls.openUrl(this, url, getString(R.string.bank_account_use_foreign_iban_title))
    }

    fun submitIban() {
        // Validates all annotated fields in their Order. The link is refreshed afterwards so a
        // foreign IBAN shows it after submit, even without a new text change.
        validationController.validate()
        updateForeignIbanLink()
        if (!validationController.hasValidationErrors()) {
            // All whitespace is removed before submitting. For example, "DE12 3456 7890" becomes
            // "DE1234567890".
            val iban = etIban.text.toString()
                    .replace("\\s".toRegex(), "")
            presenter.submitIban(iban)
        }
    }

    override fun navigateToCart(iban: String) {
        // Mutates the shared tariffData, so a later saved state also carries this IBAN.
        tariffData.iban = iban

        val cartIntent = Intent(this, ChangeTariffShoppingCartActivity::class.java)
        cartIntent.putExtra("selected tariff data", tariffData)
        startActivity(cartIntent)
    }

    /**
     * Not cancelable, so the user must press the positive button, which only closes it.
     */
    override fun showErrorDialog() {
        if (errorDialog == null) {
            val builder = AppDialogBuilder(this)
            builder.setMessage(getString(R.string.error_dialog_message))
            builder.setTitle(getString(R.string.error_dialog_header))
            builder.setCancelable(false)
            builder.setPositiveButton(getString(R.string.dialog_positive), null)
            errorDialog = builder.build()
        }
        errorDialog?.apply {
            if (!isShowing) {
                show()
            }
        }
    }

    override fun showProgress(shouldShow: Boolean) {
        if (shouldShow) {
            // The loading dialog is created once with a non-cancelable submitting message. Calling
            // with false before any true call does nothing, because the dialog is still null.
            if (submittingDialog == null) {
                submittingDialog = LoadingDialog(this)
                submittingDialog?.apply {
                    setMessage(getString(R.string.change_tariff_bank_account_submitting_request))
                    setCancelable(false)
                }
            }
            submittingDialog?.apply {
                if (!isShowing) {
                    show()
                }
            }
        } else {
            submittingDialog?.dismiss()
        }
    }

    override fun showIbanError(resId: Int) {
        // Wraps a resource id chosen by the presenter so the controller shows it on the IBAN field
        // like any rule failure.
        val error = OccurredError().apply {
            messageResId = resId
        }
        validationController.setValidationError(etIban, error)
    }

    private fun buildSepaText(partOne: String, partTwo: String): SpannableStringBuilder {
        val builder = SpannableStringBuilder()
        builder.append(partOne)
        if (!TextUtils.isEmpty(partTwo)) {
            builder.append(" ")
            builder.append(partTwo)
        }

        //Apply spans
        val start = partOne.length + 1
        val end = start + partTwo.length
        builder.setSpan(UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.talvovio_primary_postpaid)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        return builder
    }

    /**
     * Opens the fullscreen dialog activity, passing its title and body text as intent extras.
     */
    fun showSepaDetails() {
        val intent = Intent(this, FullscreenDialog::class.java)
        intent.putExtra("fullscreen dialog title", getString(R.string.change_tariff_bank_account_sepa_detail_title))
        intent.putExtra("fullscreen dialog content", getString(R.string.bankaccount_term_sepa_detail))
        startActivity(intent)
    }
}

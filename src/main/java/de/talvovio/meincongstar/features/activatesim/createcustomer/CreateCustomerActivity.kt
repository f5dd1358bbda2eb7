/*
 * Collects a new customer's details during SIM activation and turns the view model's requested
 * actions into screens. The layout is data-bound to CreateCustomerViewModel, and the activity
 * observes its nextActions stream. Each action opens a birthday picker, starts login creation, or
 * opens address selection. Address selection reports back through onActivityResult under request
 * code 3, and the chosen address is handed back to the view model. The injected clock decides what
 * counts as today for the picker.
 */
package de.talvovio.meincongstar.features.activatesim.createcustomer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import android.widget.EditText
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import com.tsongkha.spinnerdatepicker.DatePickerDialog
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder
import de.talvovio.penny.R.id as ViewIds
import de.talvovio.meincongstar.databinding.CreateCustomerBinding
import de.talvovio.meincongstar.features.activatesim.CreateCustomerData
import de.talvovio.meincongstar.features.activatesim.POSCardProductInfo
import de.talvovio.meincongstar.features.activatesim.createcustomer.CreateCustomerViewModel.NextAction
import de.talvovio.meincongstar.features.activatesim.createcustomer.CreateCustomerViewModel.NextActionType.CHECK_ADDRESS
import de.talvovio.meincongstar.features.activatesim.createcustomer.CreateCustomerViewModel.NextActionType.NAVIGATE_TO_CREATE_LOGIN
import de.talvovio.meincongstar.features.activatesim.createcustomer.CreateCustomerViewModel.NextActionType.SHOW_DATE_PICKER
import de.talvovio.meincongstar.features.activatesim.createlogin.CreateLoginActivity
import de.talvovio.meincongstar.features.addresscheck.SelectAddressActivity
import de.talvovio.meincongstar.features.addresscheck.mars.AddressProposal
import de.talvovio.meincongstar.features.addresscheck.mars.ValidatedAddress
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.shared.network.Address
import java.time.Clock
import de.talvovio.penny.R
import org.threeten.bp.LocalDate
import javax.inject.Inject

class CreateCustomerActivity : BaseActivity() {

    /**
     * Supplies today's date to showDatePicker, so it must be injected before any SHOW_DATE_PICKER
     * action arrives.
     */
    @Inject
    lateinit var clock: Clock

    private lateinit var dataBinding: CreateCustomerBinding
    private val viewModel: CreateCustomerViewModel by viewModels()
    /**
     * Kept between calls so that a picker which is already open is reused rather than stacked with
     * a second dialog.
     */
    private var datePickerDialog: DatePickerDialog? = null

    override fun requiresLogin() = false

    /**
     * A NAVIGATE_TO_CREATE_LOGIN action must carry both productInfo and createCustomerData,
     * because the non-null assertions throw otherwise. Types not listed here are ignored.
     */
    private fun handleNextAction(nextAction: NextAction) {
        when (nextAction.type) {
            SHOW_DATE_PICKER -> showDatePicker()
            NAVIGATE_TO_CREATE_LOGIN -> {
                navigateToCreateLogin(nextAction.productInfo!!, nextAction.createCustomerData!!)
            }
            CHECK_ADDRESS -> navigateToSelectAddress(nextAction.originalAddress, nextAction.addressProposals)
            else -> Unit
        }
    }

    private fun navigateToCreateLogin(productInfo: POSCardProductInfo, customerData: CreateCustomerData) {
        val intent = Intent(this, CreateLoginActivity::class.java)
        intent.putExtra("extra create customer data", customerData)
        intent.putExtra("EXTRA_PRODUCT_INFO", productInfo)
        startActivity(intent)
    }

    /**
     * Expects a non-null proposal list and an Address that is Parcelable. The request code 3 used
     * here is the one onActivityResult checks for.
     */
    private fun navigateToSelectAddress(originalAddress: Address?, addressProposals: List<AddressProposal>?) {
        val intent = Intent(this, SelectAddressActivity::class.java)
        intent.putExtra(
            "intent_extra_original_address",
            originalAddress as Parcelable
        )
        intent.putParcelableArrayListExtra(
            "intent_extra_proposed_addresses",
            ArrayList(addressProposals?.toList()!!)
        )
        intent.putExtra(
            "intent_extra_tint_colorint",
            R.color.talvovio_primary_prepaid
        )
        // request code 3: address selection
        startActivityForResult(intent, 3)
    }

    private fun showDatePicker() {
        // A new dialog is built only when none exists or the previous one was closed. While a
        // picker is showing, show() is simply called on it again.
        if (datePickerDialog == null || datePickerDialog!!.isShowing.not()) {
            // Reads today from the injected java.time clock and converts it to a threeten
            // LocalDate through the epoch-day count, which both libraries share.
            val now = LocalDate.ofEpochDay(java.time.LocalDate.now(clock).toEpochDay())
            // Without a stored birthday, the picker opens on today's day and month, sixteen years
            // back.
            val initialDate = viewModel.birthday.value ?: now.minusYears(16)
            datePickerDialog = SpinnerDatePickerDialogBuilder()
                .context(this@CreateCustomerActivity)
                .callback(viewModel::onDateSet)
                .spinnerTheme(R.style.DatePickerStyle)
                .showTitle(true)
                .maxDate(now.year, now.monthValue - 1, now.dayOfMonth)
                .dialogTheme(R.style.Talvovio_Dialog_Alert_Prepaid)
                .defaultDate(
                    initialDate.year,
                    initialDate.monthValue - 1,
                    initialDate.dayOfMonth
                )
                .build()
        }
        datePickerDialog?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores results from other requests, cancelled selections and results without data,
        // leaving the view model unchanged in those cases.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK && data != null) {
            val validatedAddress =
                data.getParcelableExtra<ValidatedAddress>("intent_extra_address_selection")
            if (validatedAddress != null) {
                viewModel.applyValidatedAddress(validatedAddress)
            }
        }
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dataBinding = DataBindingUtil.setContentView(this, R.layout.create_customer)
        // Binding LiveData in the layout only updates the views once a lifecycle owner is set.
        dataBinding.setLifecycleOwner(this)
        dataBinding.setViewModel(viewModel)

        initToolbar(findViewById<Toolbar>(ViewIds.toolbar)!!)

        findViewById<EditText>(ViewIds.create_customer_birthday_value)!!.apply {
            // With no key listener, typing into the birthday field is disabled, leaving the picker
            // callback as its way to change.
            keyListener = null
        }

        // The observer is tied to this activity's lifecycle, so actions are only handled while the
        // screen is active.
        viewModel.nextActions.observe(this, Observer { handleNextAction(it) })
    }

    /**
     * Every menu item, including the toolbar's up arrow, is treated as back and reported as
     * handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return true
    }
}

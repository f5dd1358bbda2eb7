/*
 * Shows the customer's contact data. The injected presenter is attached in onCreate after the
 * binding exists and detached in onDestroy. In between, it fills the screen through the show*
 * callbacks and sets the edit lock through setLocked. Each show* method hides its title and value
 * rows when its data is missing or empty, and otherwise fills and shows them. The lock flag sets
 * both the edit icon drawn in onPrepareOptionsMenu and what the edit action does: refuse with an
 * error toast, or start the change screen for a result, where an OK result brings a success toast.
 */
package de.talvovio.meincongstar.features.customerdata

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import de.talvovio.meincongstar.databinding.CustomerDataBinding
import de.talvovio.meincongstar.features.changecontactdata.ChangeContactDataActivity
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.shared.database.Customer
import de.talvovio.meincongstar.shared.database.Phone
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.util.TalvovioToast
import de.talvovio.meincongstar.shared.util.CustomerNameFormatter
import de.talvovio.penny.R
import javax.inject.Inject

class CustomerDataActivity : BaseActivity(), CustomerDataView {

    @Inject
    lateinit var presenter: CustomerDataPresenter

    @Inject
    lateinit var talvovioToast: TalvovioToast

    /**
     * Assigned in onCreate just before presenter.attach. Every show* method reads it, so a show*
     * call before that assignment throws UninitializedPropertyAccessException.
     */
    lateinit var binding: CustomerDataBinding

    /**
     * Starts true, so editing is refused and the disabled icon is drawn until setLocked(false)
     * arrives. Volatile makes a write from setLocked on one thread visible to the menu callbacks
     * that read it.
     */
    @Volatile
    private var locked = true

    /**
     * Formats the address out of the given [street], [houseNumber], [zip] and [city].
     */
    private fun formatAddress(
        street: String?,
        houseNumber: String?,
        zip: String?,
        city: String?
    ): String {
        // Null parts are skipped. Street "Main", house number "5", zip "12345" and city "Town"
        // give "Main 5\n12345 Town".
        val addressBuilder = StringBuilder()
        street?.let {
            addressBuilder.append(it).append(" ")
        }

        houseNumber?.let {
            addressBuilder.append(it)
        }

        zip?.let {
            addressBuilder.append("\n").append(it).append(" ")
        }

        city?.let {
            addressBuilder.append(it)
        }

        return addressBuilder.toString()
    }

    /**
     * Sets whether editing the contact data is [locked].
     */
    override fun setLocked(locked: Boolean) {
        this.locked = locked
        // Makes the system call onPrepareOptionsMenu again, so the edit icon matches the new lock
        // state.
        invalidateOptionsMenu()
    }

    /**
     * Shows the given customers address
     */
    override fun showCustomerAddress(customer: Customer) {
        val addressTitle = binding.tvMyDataCustomerAddressTitle
        val addressField = binding.tvMyDataCustomerAddressValue

        val address = formatAddress(customer.street, customer.houseNumber, customer.zip, customer.city)
        // The address is empty only when street and zip are null and house number and city are
        // null or empty. An empty street still appends a space, so the rows are shown.
        if (TextUtils.isEmpty(address)) {
            addressTitle.visibility = View.GONE
            addressField.visibility = View.GONE
        } else {
            addressTitle.visibility = View.VISIBLE
            addressField.visibility = View.VISIBLE
            addressField.text = address
        }
    }

    /**
     * Shows the [landLine] if available.
     */
    override fun showLandLine(landLine: Phone?) {
        val landLineTitle = binding.tvMyDataCustomerLandLineTitle
        val landLineField = binding.tvMyDataCustomerLandLineValue

        if (landLine == null) {
            landLineTitle.visibility = View.GONE
            landLineField.visibility = View.GONE
        } else {
            landLineTitle.visibility = View.VISIBLE
            landLineField.visibility = View.VISIBLE
            // The formatted_phone resource receives the area code and the line number as its two
            // format arguments. The mobile row below uses the same pattern.
            landLineField.text = getString(
                R.string.formatted_phone,
                landLine.areaCode,
                landLine.lineNumber
            )
        }
    }

    /**
     * Shows the customer name if available.
     */
    override fun showCustomerName(customer: Customer) {
        val nameTitle = binding.tvMyDataCustomerNameTitle
        val nameField = binding.tvMyDataCustomerNameValue

        // The name text comes from CustomerNameFormatter; an empty result hides both name rows.
        val name = CustomerNameFormatter.format(this, customer)
        if (TextUtils.isEmpty(name)) {
            nameTitle.visibility = View.GONE
            nameField.visibility = View.GONE
        } else {
            nameTitle.visibility = View.VISIBLE
            nameField.visibility = View.VISIBLE
            nameField.text = name
        }
    }

    /**
     * Shows the email if available.
     */
    override fun showEmail(eMail: String?) {
        val emailTitle = binding.tvMyDataCustomerEmailTitle
        val emailField = binding.tvMyDataCustomerEmailValue

        // TextUtils.isEmpty treats both null and "" as empty, so either one hides the email rows.
        if (TextUtils.isEmpty(eMail)) {
            emailTitle.visibility = View.GONE
            emailField.visibility = View.GONE
        } else {
            emailTitle.visibility = View.VISIBLE
            emailField.visibility = View.VISIBLE
            emailField.text = eMail
        }
    }

    /**
     * Shows the [mobilePhone] if available.
     */
    override fun showMobilePhone(mobilePhone: Phone?) {
        val mobileNumberTitle = binding.tvMyDataCustomerMobileNumberTitle
        val mobileNumberField = binding.tvMyDataCustomerMobileNumberValue

        if (mobilePhone == null) {
            mobileNumberTitle.visibility = View.GONE
            mobileNumberField.visibility = View.GONE
        } else {
            mobileNumberTitle.visibility = View.VISIBLE
            mobileNumberField.visibility = View.VISIBLE
            mobileNumberField.text = getString(
                R.string.formatted_phone,
                mobilePhone.areaCode,
                mobilePhone.lineNumber
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the edit request is handled here; other request codes get nothing beyond the super
        // call.
        when (requestCode) {
            // Show success message after edit was proceeded.
            REQUEST_CODE_EDIT -> {
                if (resultCode == Activity.RESULT_OK) {
                    talvovioToast.showSuccess(
                        this,
                        getString(R.string.change_contact_data_success)
                    )
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The binding is set before attach, so any show* call made during attach finds it
        // initialised.
        binding = DataBindingUtil.setContentView(this, R.layout.my_data_customer_data)

        initToolbar(binding.toolbar)

        presenter.attach(this)
    }

    override fun onDestroy() {
        // The counterpart of the attach in onCreate, made before the activity is torn down by
        // super.onDestroy.
        presenter.detach()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.action_edit_contact_data -> {
                // The tap is tracked whether or not editing is locked.
                trackEvent(LegacyTrackedEvents.TAP_EDIT_USER_DATA_DETAILS)
                if (locked) {
                    talvovioToast.showError(
                        this,
                        getString(R.string.change_contact_data_not_allowed),
                        Toast.LENGTH_LONG
                    )
                } else {
                    val intent = Intent(this, ChangeContactDataActivity::class.java)
                    startActivityForResult(intent, REQUEST_CODE_EDIT)
                }
            }
        }
        // Returns true for every item, including unmatched ones, so each selection counts as
        // consumed.
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The menu is cleared and inflated again on each prepare, so repeated invalidations
        // replace the items instead of adding duplicates.
        menu.clear()
        menuInflater.inflate(R.menu.contact_data, menu)

        val editMenuItem = menu.findItem(R.id.action_edit_contact_data)
        if (locked) {
            editMenuItem.icon = ContextCompat.getDrawable(this, R.drawable.ic_mode_edit_disabled)
        } else {
            editMenuItem.icon = ContextCompat.getDrawable(this, R.drawable.ic_mode_edit_enabled)
        }

        return super.onPrepareOptionsMenu(menu)
    }

    companion object {
        /**
         * Matched in onActivityResult to recognise the return from the change screen.
         */
        private const val REQUEST_CODE_EDIT = 2
    }
}

package de.talvovio.meincongstar.features.customerdata

import de.talvovio.meincongstar.shared.database.Customer
import de.talvovio.meincongstar.shared.database.Phone

/**
 * The screen of the customer's contact data as its [CustomerDataPresenter] drives it.
 */
interface CustomerDataView {
    fun setLocked(locked: Boolean)
    fun showCustomerName(customer: Customer)
    fun showCustomerAddress(customer: Customer)
    fun showEmail(eMail: String?)
    fun showLandLine(landLine: Phone?)
    fun showMobilePhone(mobilePhone: Phone?)
}

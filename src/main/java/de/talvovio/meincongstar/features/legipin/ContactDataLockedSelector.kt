/*
 * Reduces a nullable customer to whether its contact data are locked; a null flag also yields
 * false.
 */
package de.talvovio.meincongstar.features.legipin

import de.talvovio.meincongstar.core.models.customer.Customer

internal object ContactDataLockedSelector : Function1<Customer?, Boolean> {
    override fun invoke(data: Customer?): Boolean {
        // Missing customer data count as unlocked.
        return data?.contactDataLocked == true
    }
}

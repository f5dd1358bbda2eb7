/*
 * Derives the full name and initials from a customer's name, or null when there is no customer or
 * the name is blank.
 */
package de.talvovio.meincongstar.features.contactdata

import de.talvovio.meincongstar.core.models.customer.Customer as ContactData
import obfuscated.CustomerName

object CustomerNameState : (ContactData?) -> CustomerName? {

    override fun invoke(customerData: ContactData?) = customerData
        ?.fullName()
        ?.takeUnless { it.isBlank() }
        ?.let { name ->
            val nameSplit = name.split("\\s+".toRegex())
            // Initials come from the first letters of the first and last whitespace-separated
            // words, so "Ab Cd Ef" gives "AE" and a single word "Ab" gives just "A".
            val firstname = nameSplit[0].first().toString()
            val lastname = nameSplit[nameSplit.lastIndex].first().toString()
            CustomerName(
                name, if (nameSplit.size == 1) firstname else "$firstname$lastname"
            )
        }
}

package de.talvovio.meincongstar.shared.util

import android.content.Context
import android.content.res.Resources
import de.talvovio.meincongstar.shared.database.Customer

/**
 * The customer's name as the older screens show it, parts that are missing left out.
 */
object CustomerNameFormatter {

    /** Salutation, title, first and last name, e.g. "Frau Dr. Erika Muster"; empty without any. */
    @JvmStatic
    fun format(resources: Resources, customer: Customer?): String =
        listOfNotNull(
            customer?.salutation?.let { resources.getString(it.nameRes) },
            customer?.title,
            customer?.firstName,
            customer?.lastName
        ).filter { it.isNotBlank() }.joinToString(" ")

    @JvmStatic
    fun format(context: Context, customer: Customer): String = format(context.resources, customer)

    /** First and last name, e.g. "Erika Muster" (an account holder); empty without both. */
    @JvmStatic
    fun getFullName(context: Context, customer: Customer): String =
        listOfNotNull(customer.firstName, customer.lastName).filter { it.isNotBlank() }.joinToString(" ")
}

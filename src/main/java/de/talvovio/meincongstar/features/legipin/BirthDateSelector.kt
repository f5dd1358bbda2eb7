/*
 * Maps an optional customer to its birth date, or null without a customer.
 */
package de.talvovio.meincongstar.features.legipin

import java.time.LocalDate

import de.talvovio.meincongstar.core.models.customer.Customer

internal object BirthDateSelector : Function1<Customer?, LocalDate?> {
    override fun invoke(data: Customer?): LocalDate? = data?.birthDate
}

package de.talvovio.meincongstar.features.legipin

import java.time.LocalDate

import obfuscated.ContactData2

/**
 * Yields null when the contact data is absent, so formatters receive null.
 */
internal object BirthDateSelector : Function1<ContactData2?, LocalDate?> {
    override fun invoke(data: ContactData2?): LocalDate? = data?.birthDate
}

package de.talvovio.meincongstar.features.options

import obfuscated.AvailableOption
import obfuscated.BookedOption
import obfuscated.CheckoutEntry
import obfuscated.OptionOrderEntry

/**
 * Builds the checkout entry for this option and takes booking details from the first booked option
 * with the same id.
 */
fun AvailableOption.toCheckoutEntry(
    bookedOptions: List<BookedOption>,
    orderProcess: String
): CheckoutEntry {
    // Null when this option isn't booked, so the date, name and id of the replaced option below
    // stay null.
    val bookedOption = bookedOptions.firstOrNull { it.productId == productId }
    // features rendered as an HTML list
    val listItems = "<ul>" + tariffOptionLegalInfoBulletPoints.joinToString(separator = "", transform = ToCheckoutEntryListItems) + "</ul>"
    // No features gives "<ul></ul>", and ["A","B"] gives "<ul><li>A</li><li>B</li></ul>". A null
    // price becomes 0.0.
    return CheckoutEntry(
        orderEntry = OptionOrderEntry(
            this,
            type,
            listItems,
            bookedOption?.earliestPossibleEndDate,
            bookedOption?.title,
            predecessorId,
            discounts,
            bookedOption?.productId,
        ),
        orderValue = (chargedPriceInEuroCent ?: 0.0) / 100,
    )
}

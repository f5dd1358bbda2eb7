package de.talvovio.meincongstar.features.options

import obfuscated.AvailableOption
import obfuscated.BookedOption
import obfuscated.CheckoutEntry
import obfuscated.CheckoutEntryData

/**
 * Builds the checkout entry for this option and takes booking details from the first booked option
 * with the same id.
 */
fun AvailableOption.toCheckoutEntry(
    bookedOptions: List<BookedOption>,
    orderProcess: String
): CheckoutEntry {
    // Null when this option isn't booked, so the date, discounts and text passed on below stay
    // null.
    val bookedOption = bookedOptions.firstOrNull { it.optionId == optionId }
    // features rendered as an HTML list
    val listItems = "<ul>" + features.orEmpty().joinToString(separator = "") { "<li>$it</li>" } + "</ul>"
    // No features gives "<ul></ul>", and ["A","B"] gives "<ul><li>A</li><li>B</li></ul>". A null
    // price becomes 0.0.
    return CheckoutEntry(
        data = CheckoutEntryData(
            this,
            type,
            listItems,
            bookedOption?.date,
            details,
            optionId,
            bookedOption?.discounts,
            bookedOption?.text,
        ),
        price = price ?: 0.0,
        name = orderProcess,
    )
}

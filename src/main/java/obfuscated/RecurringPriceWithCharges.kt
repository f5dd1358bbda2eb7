package obfuscated

/**
 * The monthly price of a contract: the first payment, the charges it consists of, and whether
 * booked options add to it.
 */
data class RecurringPriceWithCharges(
    val optionsWithCharge: Boolean?,
    val charges: List<Charge>?,
    val firstPayment: Price,
)

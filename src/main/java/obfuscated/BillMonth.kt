package obfuscated

/**
 * One bar of the bills card's diagram: the month's short name and its amount relative to the
 * highest of the months shown (0 to 1).
 */
data class BillMonth(
    val label: String,
    val value: Float,
)

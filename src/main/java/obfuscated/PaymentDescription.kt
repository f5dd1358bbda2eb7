package obfuscated

/** The PayPal account as the payment card shows it: its e-mail and whether it must be renewed. */
data class PaymentDescription(
    val email: String?,
    val renewRequired: Boolean?,
)

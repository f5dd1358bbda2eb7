package obfuscated

/** The customer's PayPal account: its payer (e-mail), whether it must be renewed, and why. */
data class AccountHolder(
    val payer: String?,
    val updatable: Boolean?,
    val reason: String?,
)

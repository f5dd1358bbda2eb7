package obfuscated

/** The customer's name with the initials shown in its circle. */
data class CustomerName(val name: String, val initials: String)

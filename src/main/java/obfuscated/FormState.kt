package obfuscated

/** The contact data form as it is sent: the address and the phone numbers split in area code and number. */
data class FormState(
    val street: String,
    val houseNumber: String,
    val zip: String,
    val city: String,
    val isAddressValidated: Boolean,
    val landLineAreaCode: String,
    val landLineNumber: String,
    val mobileAreaCode: String,
    val mobileNumber: String,
    val email: String,
)

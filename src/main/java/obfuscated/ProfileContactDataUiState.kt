package obfuscated

/** The contact data card of the profile: name, address (two lines), numbers and e-mail. */
data class ProfileContactDataUiState(
    val name: String?,
    val address: String?,
    val landlineNumber: String?,
    val mobileNumber: String?,
    val email: String?,
)

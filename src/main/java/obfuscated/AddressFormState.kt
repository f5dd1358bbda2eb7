package obfuscated

/**
 * The address part of the contact data form. The messages of street and house number are shown in
 * one line below their row, those of zip code and city below theirs.
 */
data class AddressFormState(
    val street: FieldState,
    val houseNumber: FieldState,
    val zipCode: FieldState,
    val city: FieldState,
    val isExpandedInitially: Boolean,
) {
    val streetError: String? get() = listOfNotNull(street.message, houseNumber.message).joinToString("\n").ifBlank { null }

    val cityError: String? get() = listOfNotNull(zipCode.message, city.message).joinToString("\n").ifBlank { null }
}

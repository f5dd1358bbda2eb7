/*
 * Combines four address field states and four error texts into one AddressState, merging the
 * street and house-number errors into an address error and the zip and city errors into a location
 * error.
 */
package de.talvovio.meincongstar.features.contactdata

import obfuscated.AddressFieldState
import obfuscated.AddressState

object AddressStateFunction :
    (
        AddressFieldState,
        AddressFieldState,
        AddressFieldState,
        AddressFieldState,
        CharSequence,
        CharSequence,
        CharSequence,
        CharSequence
    ) -> AddressState {

    /**
     * Each pair is joined with a newline and becomes null when the result is blank. Two empty
     * parts give "\n", which is blank, so null. An empty street part plus "x" gives "\nx".
     */
    override fun invoke(
        street: AddressFieldState,
        houseNumber: AddressFieldState,
        zip: AddressFieldState,
        city: AddressFieldState,
        streetErrorPart: CharSequence,
        houseNumberErrorPart: CharSequence,
        zipErrorPart: CharSequence,
        cityErrorPart: CharSequence,
    ) = AddressState(
        street = street,
        houseNumber = houseNumber,
        addressError = listOf(streetErrorPart, houseNumberErrorPart)
            .joinToString("\n") { it.toString() }.ifBlank { null },
        zip = zip,
        city = city,
        locationError = listOf(zipErrorPart, cityErrorPart)
            .joinToString("\n") { it.toString() }.ifBlank { null },
    )
}

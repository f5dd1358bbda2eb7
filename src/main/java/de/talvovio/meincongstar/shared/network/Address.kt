package de.talvovio.meincongstar.shared.network

/**
 * A postal address: street, house number, zip code and city.
 */
interface Address {
    val street: String
    val houseNumber: String
    val zip: String
    val city: String
}

/*
 * Request body with the four address fields. The secondary constructor copies them from any
 * Address, leaving behind extra data such as a proposal's icon or tint.
 */
package de.talvovio.meincongstar.features.addresscheck.mars

import de.talvovio.meincongstar.shared.network.Address

data class AddressCheckRequest(
    override val street: String,
    override val houseNumber: String,
    override val zip: String,
    override val city: String
): Address{
    constructor(address: Address): this(
        street = address.street,
        houseNumber = address.houseNumber,
        zip = address.zip,
        city = address.city,
    )
}

package de.talvovio.meincongstar.core.models.customer

import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.network.mars.customer.CustomerDto
import obfuscated.Link
import obfuscated.link

/**
 * The logged-in customer.
 */
data class Customer(
    val id: String,
    val customerNumber: String?,
    val userName: String?,
    val firstName: String?,
    val lastName: String?,
    val email: String?,
    val productType: ProductType,
    val ratePlan: String?,
    val installmentPlans: Link? = null,
) {
    companion object {
        fun from(dto: CustomerDto) = Customer(
            id = dto.id,
            customerNumber = dto.customerNumber,
            userName = dto.userName,
            firstName = dto.firstName,
            lastName = dto.lastName,
            email = dto.email,
            productType = ProductType.fromApiValue(dto.productType),
            ratePlan = dto.ratePlan,
            installmentPlans = dto.installmentPlans?.link(),
        )
    }
}

package de.talvovio.meincongstar.core.models.customer

import de.talvovio.meincongstar.core.domain.MailVerificationState
import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.network.mars.PhoneDto
import de.talvovio.meincongstar.core.network.mars.customer.CustomerDto
import java.time.LocalDate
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
    val title: String? = null,
    val address: Address = Address(),
    val phone: Phone? = null,
    val mobile: Phone? = null,
    val contactDataLocked: Boolean = false,
    val birthDate: LocalDate? = null,
    val mailVerificationState: MailVerificationState? = null,
) {
    /** The postal address; a part not known is null. */
    data class Address(val street: String? = null, val houseNumber: String? = null, val zip: String? = null, val city: String? = null)

    /** A phone number in its two parts, e.g. 0151 and 11111111. */
    data class Phone(val prefix: String?, val number: String?)

    /** Title, first and last name, e.g. "Dr. Erika Mustermann". */
    fun fullName(): String = listOfNotNull(title, firstName, lastName).joinToString(" ")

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
            title = dto.title,
            address = dto.address?.let { Address(it.street, it.houseNumber, it.zip, it.city) } ?: Address(),
            phone = dto.phone?.toPhone(),
            mobile = dto.mobile?.toPhone(),
            contactDataLocked = dto.contactDataLocked == true,
            birthDate = dto.birthDate,
            mailVerificationState = MailVerificationState.entries.firstOrNull { it.name == dto.mailVerificationState },
        )

        private fun PhoneDto.toPhone() = Phone(areaCode, cli)
    }
}

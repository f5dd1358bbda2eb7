package de.talvovio.meincongstar.core.network.mars.customer

import androidx.annotation.Keep
import de.talvovio.meincongstar.core.network.mars.PhoneDto
import de.talvovio.meincongstar.core.network.mars.link.LinkDto
import java.time.LocalDate

/**
 * The logged-in customer as the backend sends it.
 */
@Keep
data class CustomerDto(
    val id: String,
    val customerNumber: String? = null,
    val userName: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val email: String? = null,
    val productType: String? = null,
    val ratePlan: String? = null,
    val installmentPlans: LinkDto? = null,
    val title: String? = null,
    val mailVerificationState: String? = null,
    val address: AddressDto? = null,
    val phone: PhoneDto? = null,
    val mobile: PhoneDto? = null,
    val contactDataLocked: Boolean? = null,
    val birthDate: LocalDate? = null,
)

/** The customer's postal address as the backend sends it. */
@Keep
data class AddressDto(
    val street: String? = null,
    val houseNumber: String? = null,
    val zip: String? = null,
    val city: String? = null,
)

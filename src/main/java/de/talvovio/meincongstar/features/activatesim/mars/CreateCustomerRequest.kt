/*
 * Builds the payload for creating a customer from collected CreateCustomerData, renaming some
 * fields and converting a few into the forms this request expects.
 */
package de.talvovio.meincongstar.features.activatesim.mars

import de.talvovio.meincongstar.features.activatesim.CreateCustomerData
import de.talvovio.meincongstar.shared.util.DateFormatter

/**
 * Salutation, country and identification type are sent as integer ids, while birthday and msisdn
 * are sent as preformatted strings.
 */
data class CreateCustomerRequest(
    val login: String,
    val password: String,
    val emailAddress: String,
    val street: String,
    val houseNumber: String,
    val zip: String,
    val city: String,
    val addressValidated: Boolean,
    val salutation: Int,
    val firstName: String,
    val lastName: String,
    val birthday: String,
    val msisdn: String,
    val productId: String,
    val puk: String,
    val countryId: Int,
    val identificationTypeId: Int
) {
    companion object {
        /**
         * Copies most fields directly but renames username to login, email to emailAddress,
         * houseNum to houseNumber, identificationTypeCountry to countryId and legitimationType to
         * identificationTypeId; salutation becomes its id, birthday goes through
         * DateFormatter.formatDate, and msisdn goes through toUnformattedPhoneNumberString.
         */
        fun fromCreateCustomerData(data: CreateCustomerData): CreateCustomerRequest =
            CreateCustomerRequest(
                login = data.username,
                password = data.password,
                emailAddress = data.email,
                street = data.street,
                houseNumber = data.houseNum,
                zip = data.zip,
                city = data.city,
                addressValidated = data.addressValidated,
                salutation = data.salutation.id,
                firstName = data.firstName,
                lastName = data.lastName,
                birthday = DateFormatter.formatDate(data.birthday),
                msisdn = data.msisdn.toUnformattedPhoneNumberString(),
                productId = data.productId,
                puk = data.puk,
                countryId = data.identificationTypeCountry,
                identificationTypeId = data.legitimationType
            )
    }

}

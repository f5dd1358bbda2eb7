/*
 * Holds one customer's profile as a mutable record: number, login name, salutation and name parts,
 * email, postal address, two phones and two lock flags. Gson maps JSON keys "phone" and "phone2"
 * onto landLinePhone and mobilePhone. CustomerBuilder has one field per constructor parameter.
 * toBuilder copies every current value into a new builder, so a caller can change a few fields and
 * call build() to get a separate Customer. The new Customer shares the same Phone and Salutation
 * references as the one it was copied from.
 */
package de.talvovio.meincongstar.shared.database

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import de.talvovio.meincongstar.features.main.mars.Salutation

@Keep
data class Customer @JvmOverloads constructor(
    var customerNo: String? = null,
    var userName: String? = null,
    var salutation: Salutation? = null,
    var title: String? = null,
    var firstName: String? = null,
    var lastName: String? = null,
    var email: String? = null,
    var street: String? = null,
    var houseNumber: String? = null,
    var city: String? = null,
    var zip: String? = null,

    @SerializedName("phone")
    var landLinePhone: Phone? = null,

    @SerializedName("phone2")
    var mobilePhone: Phone? = null,

    var contactDataLocked: Boolean = false,
    var bankDataLocked: Boolean = false

) {

    // For Boolean property naming conventions
    fun isContactDataLocked(): Boolean{
        // The property getter is getContactDataLocked, so this adds an is-style accessor that
        // returns the same backing value.
        return contactDataLocked
    }
    /**
     * Returns bankDataLocked, and callers must use this exact method name.
     */
    fun isBanktDataLocked(): Boolean {
        return bankDataLocked
    }

    /**
     * Copies all 15 constructor values in order. A new constructor parameter needs a field, a
     * setter and a build() argument here too; without them a round trip through
     * toBuilder().build() silently resets it to its default.
     */
    fun toBuilder(): CustomerBuilder {
        return CustomerBuilder()
            .customerNo(this.customerNo)
            .userName(this.userName)
            .salutation(this.salutation)
            .title(this.title)
            .firstName(this.firstName)
            .lastName(this.lastName)
            .email(this.email)
            .street(this.street)
            .houseNumber(this.houseNumber)
            .city(this.city)
            .zip(this.zip)
            .landLinePhone(this.landLinePhone)
            .mobilePhone(this.mobilePhone)
            .contactDataLocked(this.contactDataLocked)
            .bankDataLocked(this.bankDataLocked)
    }

    /**
     * A fresh builder starts with every field null or false, so build() with no setter calls gives
     * the same result as Customer(). Each setter returns this so calls can be chained.
     */
    class CustomerBuilder() {

        fun bankDataLocked(bankDataLocked: Boolean): CustomerBuilder {
            this.bankDataLocked = bankDataLocked
            return this
        }

        private var customerNo: String? = null
        private var userName: String? = null
        private var salutation: Salutation? = null
        private var title: String? = null
        private var firstName: String? = null
        private var lastName: String? = null
        private var email: String? = null
        private var street: String? = null
        private var houseNumber: String? = null
        private var city: String? = null
        private var zip: String? = null
        private var landLinePhone: Phone? = null
        private var mobilePhone: Phone? = null
        private var contactDataLocked: Boolean = false
        private var bankDataLocked: Boolean = false

        /**
         * Named arguments keep each value matched to its parameter whatever the order. Each call
         * creates a new Customer, so later setter calls on the same builder do not change
         * Customers already built.
         */
        fun build(): Customer {
            return Customer(
                customerNo = customerNo,
                userName = userName,
                salutation = salutation,
                title = title,
                firstName = firstName,
                lastName = lastName,
                email = email,
                street = street,
                houseNumber = houseNumber,
                city = city,
                zip = zip,
                landLinePhone = landLinePhone,
                mobilePhone = mobilePhone,
                contactDataLocked = contactDataLocked,
                bankDataLocked = bankDataLocked
            )
        }


        fun customerNo(customerNo: String?): CustomerBuilder {
            this.customerNo = customerNo
            return this
        }

        fun userName(userName: String?): CustomerBuilder {
            this.userName = userName
            return this
        }

        fun salutation(salutation: Salutation?): CustomerBuilder {
            this.salutation = salutation
            return this
        }

        fun title(title: String?): CustomerBuilder {
            this.title = title
            return this
        }

        fun firstName(firstName: String?): CustomerBuilder {
            this.firstName = firstName
            return this
        }

        fun lastName(lastName: String?): CustomerBuilder {
            this.lastName = lastName
            return this
        }

        fun email(email: String?): CustomerBuilder {
            this.email = email
            return this
        }

        fun street(street: String?): CustomerBuilder {
            this.street = street
            return this
        }

        fun houseNumber(houseNumber: String?): CustomerBuilder {
            this.houseNumber = houseNumber
            return this
        }

        fun city(city: String?): CustomerBuilder {
            this.city = city
            return this
        }

        fun zip(zip: String?): CustomerBuilder {
            this.zip = zip
            return this
        }

        fun landLinePhone(landLinePhone: Phone?): CustomerBuilder {
            this.landLinePhone = landLinePhone
            return this
        }

        fun mobilePhone(mobilePhone: Phone?): CustomerBuilder {
            this.mobilePhone = mobilePhone
            return this
        }

        fun contactDataLocked(contactDataLocked: Boolean): CustomerBuilder {
            this.contactDataLocked = contactDataLocked
            return this
        }

    }

    companion object {
        @JvmStatic
        fun builder(): CustomerBuilder {
            return CustomerBuilder()
        }
    }
}

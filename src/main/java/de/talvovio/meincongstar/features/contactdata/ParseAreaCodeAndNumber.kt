/*
 * Splits free-text phone input into an area code with leading zero and a subscriber number, giving
 * two empty strings for blank input.
 */
package de.talvovio.meincongstar.features.contactdata

import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber
import de.talvovio.validation.ValidatedField

/**
 * Splits a phone number into the area code (with leading zero) and the subscriber number.
 */
@Throws(ChangeContactDataViewModel.InvalidPhoneNumberException::class)
internal suspend fun parseAreaCodeAndNumber(
    value: String,
    validatedField: ValidatedField<String>
): Pair<String, String> {
    val phoneNumberUtil = PhoneNumberUtil.getInstance()
    return if (value.isBlank()) {
        Pair(
            "",
            ""
        )
    } else {
        // Divide input to area code and number
        val split = value.split("\\s+|/".toRegex())
        // Input already in two parts, such as "030 1234567" or "030/1234567", is kept as split;
        // any other form, like "+49301234567", is parsed by libphonenumber with Germany as default
        // region.
        if (split.size != 2 || !split[0].startsWith("0") || split[1].isBlank()) {
            val phoneNumber: PhoneNumber = phoneNumberUtil.parse(value, "DE")
            val nationalSignificantNumber = phoneNumberUtil.getNationalSignificantNumber(phoneNumber)
            val areaCodeLength = phoneNumberUtil.getLengthOfNationalDestinationCode(phoneNumber)
            // With no area code length the number cannot be split, so it is rejected for the given
            // field.
            if (areaCodeLength <= 0) {
                throw ChangeContactDataViewModel.InvalidPhoneNumberException(validatedField)
            }
            val areaCode = nationalSignificantNumber.substring(0, areaCodeLength)
            val subscriberNumber = nationalSignificantNumber.substring(areaCodeLength)
            // For "+49301234567" the national significant number is "301234567"; an area code
            // length of 2 gives "030" and "1234567".
            Pair("0$areaCode", subscriberNumber)
        } else {
            Pair(split[0], split[1])
        }
    }
}

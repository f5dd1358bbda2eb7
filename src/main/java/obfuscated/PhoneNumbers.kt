package obfuscated

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import de.talvovio.meincongstar.features.changecontactdata.mars.PhoneNumber
import de.talvovio.meincongstar.features.main.mars.MSISDN

/**
 * This phone number as typed, split into the area code (with its leading zero) and the rest, as a
 * German number; a number that can't be split is kept whole as the rest.
 */
fun String.phoneNumber(): PhoneNumber {
    val util = PhoneNumberUtil.getInstance()
    return try {
        val parsed = util.parse(this, "DE")
        val national = util.getNationalSignificantNumber(parsed)
        val areaCodeLength = util.getLengthOfNationalDestinationCode(parsed)
        if (areaCodeLength <= 0) PhoneNumber("", filter { it.isDigit() })
        else PhoneNumber("0" + national.take(areaCodeLength), national.drop(areaCodeLength))
    } catch (e: NumberParseException) {
        PhoneNumber("", filter { it.isDigit() })
    }
}

/** The number typed as [msisdn] as the older screens pass it on. */
fun toMsisdn(msisdn: String): MSISDN = msisdn.phoneNumber().let { MSISDN(it.areaCode.orEmpty(), it.cli.orEmpty()) }

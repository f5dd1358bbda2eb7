/*
 * Returns the phone number unchanged; no formatting is applied.
 */
package de.talvovio.meincongstar.features.contactdata

object FormatPhoneNumber : (String) -> String {

    override fun invoke(number: String): String {
        return number
    }
}

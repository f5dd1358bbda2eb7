/*
 * Validates a full mobile number; null or blank passes. "0151 12345678" matches: the prefix 0,
 * then 1 and the digits 51, a space, then eight digits, the most allowed.
 */
package de.talvovio.meincongstar.features.contactdata

object MobileFullNumberCheck : (String?) -> Boolean {
    override fun invoke(fullNumber: String?) = fullNumber == null || fullNumber.isBlank() ||
            fullNumber.matches("(0049?|\\+49?|0)1\\d{2,4}\\s*/?\\s*\\d{5,8}".toRegex())
}

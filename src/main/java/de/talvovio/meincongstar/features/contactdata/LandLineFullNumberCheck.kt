/*
 * Validates a full land-line number; null or blank passes. "030 1234567" matches: the prefix 0,
 * the area digits 30, a space, then seven digits.
 */
package de.talvovio.meincongstar.features.contactdata

object LandLineFullNumberCheck : (String?) -> Boolean {
    override fun invoke(fullNumber: String?) = fullNumber == null || fullNumber.isBlank() ||
            fullNumber.matches("(0049?|\\+49?|0)\\d{2,6}\\s*/?\\s*\\d{3,15}".toRegex())
}

/*
 * Validates a mobile area code: null or blank passes; otherwise it must start with 0 after
 * optional whitespace.
 */
package de.talvovio.meincongstar.features.contactdata

object MobileAreaCodeCheck : (String?) -> Boolean {
    override fun invoke(areaCode: String?) = areaCode == null || areaCode.isBlank() ||
            areaCode.matches("\\s*0.*".toRegex())
}

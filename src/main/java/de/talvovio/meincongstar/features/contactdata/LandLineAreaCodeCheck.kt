/*
 * Validates a land-line area code: null or blank passes; otherwise it must begin with 0 after
 * optional whitespace, e.g. " 030".
 */
package de.talvovio.meincongstar.features.contactdata

object LandLineAreaCodeCheck : (String?) -> Boolean {

    override fun invoke(areaCode: String?) = areaCode == null || areaCode.isBlank() || areaCode.matches(
        "\\s*0.*".toRegex()
    )
}

/*
 * A phone number split into an area code and a cli, both of which can be null.
 */
package de.talvovio.meincongstar.features.contactdata.data

import androidx.annotation.Keep

@Keep
data class PhoneNumberDto(
    val areaCode: String?,
    val cli: String?
) {
    /**
     * True when each part is null or a zero-length string, as in (null, ""); a value of " " counts
     * as not empty.
     */
    fun isEmpty(): Boolean {
        return (areaCode == null || areaCode.isEmpty()) &&
                (cli == null || cli.isEmpty())
    }
}

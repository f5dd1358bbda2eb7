/*
 * Holds a phone number as a nullable area code and line number.
 */
package de.talvovio.meincongstar.shared.database

data class Phone(
        val areaCode: String?,
        val lineNumber: String?
) {

    /**
     * Copies both parts into a fresh builder, so one part can be changed and a new Phone built.
     */
    fun toBuilder() = PhoneBuilder().areaCode(areaCode).lineNumber(lineNumber)

    companion object {
        @JvmStatic
        fun builder() = PhoneBuilder()
    }

    class PhoneBuilder {

        private var areaCode: String? = null
        private var lineNumber: String? = null

        fun build() = Phone(
                areaCode,
                lineNumber
        )

        fun areaCode(areaCode: String?) = apply { this.areaCode = areaCode }

        fun lineNumber(lineNumber: String?) = apply { this.lineNumber = lineNumber }
    }
}

/*
 * Value holder for three optional conversion strings; every field defaults to null.
 */
package obfuscated

data class ConversionData(
    val conversionSendId: String? = null,
    val conversionMetadata: String? = null,
    val lastReceivedMetadata: String? = null
)
